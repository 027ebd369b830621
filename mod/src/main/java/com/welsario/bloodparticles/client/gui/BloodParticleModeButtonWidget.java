/*
 * Shows a 150 by 20 button with id 211, labelled with the current particle mode. toggleMode flips
 * and saves the mode through the client settings, then stores the newly formatted label in an
 * inherited field.
 */
package com.welsario.bloodparticles.client.gui;

import com.welsario.bloodparticles.client.BloodParticlesClientSettings;

import net.minecraft.class_33;

public final class BloodParticleModeButtonWidget extends class_33 {
	public static final int ID = 211;

	public BloodParticleModeButtonWidget(int x, int y) {
		super(ID, x, y, 150, 20, BloodParticlesClientSettings.formatParticleModeLabel());
	}

	public void toggleMode() {
		BloodParticlesClientSettings.toggleParticleMode();
		this.field_1372 = BloodParticlesClientSettings.formatParticleModeLabel();
	}
}
