/*
 * Drop particle that takes its motion from the caller, counts field_2635 down over its life and,
 * on the first tick field_1623 is set, has the world spawn a splatter at its position and then
 * removes itself. A static count goes up in the constructor and down in method_1386, and canSpawn
 * checks it against a scaled cap of 128.
 */
package com.welsario.bloodparticles.client.particle;

import com.welsario.bloodparticles.BloodParticlesConfig;

import net.minecraft.class_18;
import net.minecraft.class_77;

public final class BloodDripParticle extends class_77 {
   private static int activeCount;

   /**
    * A scaled cap of zero or less disables drips entirely.
    */
   public static boolean canSpawn() {
      int max = BloodParticlesConfig.scaleLimit(128);
      return max > 0 && activeCount < max;
   }

   public static void resetActiveCount() {
      activeCount = 0;
   }

   public BloodDripParticle(class_18 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
      super(world, x, y, z, velocityX, velocityY, velocityZ);
      ++activeCount;
      this.field_2642 = this.randomRange(0.72F, 0.9F);
      this.field_2643 = this.randomRange(0.18F, 0.34F);
      this.field_2644 = this.randomRange(0.12F, 0.24F);
      this.field_2641 = 0.04F;
      this.field_2639 = this.randomLifetime();
      this.field_2640 = 0.9F + this.field_1644.nextFloat() * 0.55F;
      this.field_2635 = 7;
      this.field_1603 = velocityX;
      this.field_1604 = velocityY;
      this.field_1605 = velocityZ;
      this.field_1642 = false;
   }

   public void method_1370() {
      if (this.field_1596 == null) {
         this.method_1386();
      } else {
         super.method_1370();
         // Worked example with lifetime 20: age 10 gives 7 - 80/20 = 3, and age 20 gives 7 - 8,
         // which is clamped to 0. Math.max(1, …) guards against a zero lifetime.
         this.field_2635 = Math.max(0, 7 - this.field_2638 * 8 / Math.max(1, this.field_2639));
         if (this.field_1623) {
            // The drop removes itself right after this call, so each drop makes at most one
            // splatter. The X and Z velocities, scaled by 1.35, are passed as the last two
            // arguments.
            this.field_1596.method_178("bloodparticles_b173:splatter", this.field_1600, this.field_1601, this.field_1602, this.randomSplatterSize(), (double)this.field_1603 * 1.35, (double)this.field_1605 * 1.35);
            this.method_1386();
         }
      }
   }

   public void method_1386() {
      if (!this.field_1630) {
         // The count is lowered only while field_1630 is false, and clamped at zero so removals
         // after resetActiveCount cannot push it negative.
         activeCount = Math.max(0, activeCount - 1);
      }

      super.method_1386();
   }

   private int randomLifetime() {
      int min = 12;
      int max = 34;
      if (max <= min) {
         return min;
      } else {
         return min + this.field_1644.nextInt(max - min + 1);
      }
   }

   private double randomSplatterSize() {
      // The base size is 0.24 to 0.72. With probability scaleChance(0.25) it is multiplied by
      // 2.35, so 0.5 becomes 1.175 before scaleSize is applied.
      double size = 0.24 + this.field_1644.nextDouble() * 0.48;
      if (this.field_1644.nextDouble() < BloodParticlesConfig.scaleChance(0.25)) {
         size *= 2.35;
      }

      return BloodParticlesConfig.scaleSize(size);
   }

   private float randomRange(float min, float max) {
      if (max <= min) {
         return min;
      } else {
         return min + this.field_1644.nextFloat() * (max - min);
      }
   }
}
