/*
 * Contract BloodVisualManager uses to tick, render, kill and count particles, as splatters or as
 * drips.
 */
package com.welsario.bloodparticles.client.particle;

import net.minecraft.class_76;

public interface BloodVisualParticle {
   void tick();

   void render(class_76 textureManager, float tickDelta, float cameraX, float cameraY, float cameraZ, float cameraUpX, float cameraUpZ);

   boolean isDead();

   boolean isSplatter();

   void markDead();
}
