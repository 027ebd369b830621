/*
 * Gives every test a client whose settings are reset to intensity 1.0 and gravity-bound particles,
 * then a world entered with enterWorld(false) and a fixed seed, plus helpers that count live blood
 * particles and run ticks.
 */
package com.welsario.bloodparticles;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;

/** Base of the tests: the game the stand-in launch started, in a fresh singleplayer world. */
public abstract class GameTest {
    protected Minecraft client;

    @BeforeEach
    protected void freshWorld() {
        client = (Minecraft) FabricLoader.getInstance().getGameInstance();
        client.openScreen(null);
        BloodParticlesConfig.setBloodIntensity(1.0F);
        BloodParticlesConfig.setGravitationalParticles(true);
        client.enterWorld(false);
        client.field_2804.field_214.setSeed(1234L);
    }

    protected int particles() {
        // count(0) holds drips and count(3) holds splatters, as the other tests use them; the sum
        // is the blood the tests compare.
        return client.field_2808.count(0) + client.field_2808.count(3);
    }

    protected void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            client.tick();
        }
    }
}
