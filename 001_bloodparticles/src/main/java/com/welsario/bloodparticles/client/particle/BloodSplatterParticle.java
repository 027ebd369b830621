/*
 * Motionless splatter that ages for a random number of ticks and draws 2 to 5 rotated, irregular
 * lobes flat at its height. The constructor randomizes each lobe's offset, size, stretch and edge
 * phase into parallel arrays, and tones the three colour fields by darkness. method_1370 only ages
 * the splatter. method_2002 turns its age into a fade and a wet-to-dry colour shift, then emits an
 * outer and an inner vertex ring per lobe inside saved GL attribute state. Static state counts
 * live splatters for canSpawn and hands out height layers; resetActiveCount clears both.
 */
package com.welsario.bloodparticles.client.particle;

import com.welsario.bloodparticles.BloodParticlesConfig;

import net.minecraft.class_18;
import net.minecraft.class_189;
import net.minecraft.class_67;
import net.minecraft.class_77;

import org.lwjgl.opengl.GL11;

public final class BloodSplatterParticle extends class_77 {
   private static final int MAX_LOBES = 10;
   private static int activeCount;
   /**
    * Cycling layer counter; nextLayerOffset masks it to 0..15.
    */
   private static int nextLayer;
   /**
    * Per-lobe data, valid for indices 0 to lobeCount-1. Index 0 is the central lobe.
    */
   private final float[] offsetX = new float[10];
   private final float[] offsetZ = new float[10];
   private final float[] size = new float[10];
   private final float[] stretch = new float[10];
   private final float[] edgeSeed = new float[10];
   private final int lobeCount;
   private final float rotation;

   public static boolean canSpawn() {
      int max = BloodParticlesConfig.scaleLimit(192);
      return max > 0 && activeCount < max;
   }

   public static void resetActiveCount() {
      activeCount = 0;
      nextLayer = 0;
   }

   public BloodSplatterParticle(class_18 world, double x, double y, double z, double requestedSize, double density, double darkness) {
      super(world, x, y, z, 0.0, 0.0, 0.0);
      ++activeCount;
      this.field_1603 = 0.0;
      this.field_1604 = 0.0;
      this.field_1605 = 0.0;
      this.field_2641 = 0.0F;
      this.field_1642 = true;
      // Raises the splatter 0.026 plus a layer step of 0 to 0.0225. The 16th splatter gets 0.0225,
      // and the 17th wraps back to 0.
      this.field_1601 += 0.026 + nextLayerOffset();
      // Requests below 0.24 are raised to 0.24. Anything above the configured scaled maximum is
      // cut to that maximum.
      this.field_2640 = (float)clamp(requestedSize, 0.24, (double)(BloodParticlesConfig.getScaledMaxSplatterSize()));
      this.rotation = this.field_1644.nextFloat() * 3.1415927F * 2.0F;
      // Math.min(10, 5) is 5, so density is rounded and held to 2..5. For example, 3.6 gives 4
      // lobes and 12 gives 5.
      this.lobeCount = clamp((int)Math.round(density), 2, Math.min(10, 5));
      // activeCount already includes this splatter when randomLifetime reads it.
      this.field_2639 = this.randomLifetime();
      // Full darkness subtracts up to 0.1, 0.08 and 0.05 from the three colour fields, with floors
      // of 0.56, 0.12 and 0.08. For example, a random 0.72 with darkness 1 becomes 0.62.
      float dark = (float)clamp(darkness, 0.0, 1.0);
      this.field_2642 = Math.max(0.56F, this.randomRange(0.72F, 0.9F) - dark * 0.1F);
      this.field_2643 = Math.max(0.12F, this.randomRange(0.18F, 0.34F) - dark * 0.08F);
      this.field_2644 = Math.max(0.08F, this.randomRange(0.12F, 0.24F) - dark * 0.05F);

      int i;
      double angle;
      double distance;
      // Each lobe is placed at a random angle, up to 0.55 of the splatter size from the centre,
      // with a size of 22% to 67% of the splatter size.
      for(i = 0; i < this.lobeCount; ++i) {
         angle = this.field_1644.nextDouble() * 3.141592653589793 * 2.0;
         distance = this.field_1644.nextDouble() * (double)this.field_2640 * 0.55;
         this.offsetX[i] = (float)(Math.cos(angle) * distance);
         this.offsetZ[i] = (float)(Math.sin(angle) * distance);
         this.size[i] = this.field_2640 * (0.22F + this.field_1644.nextFloat() * 0.45F);
         this.stretch[i] = 0.55F + this.field_1644.nextFloat() * 0.85F;
         this.edgeSeed[i] = this.field_1644.nextFloat() * 3.1415927F * 2.0F;
      }

      // Lobe 0 is overwritten to sit at the centre and be larger, at 55% to 80% of the splatter
      // size. This guarantees a central body whatever the loop produced.
      this.offsetX[0] = 0.0F;
      this.offsetZ[0] = 0.0F;
      this.size[0] = this.field_2640 * (0.55F + this.field_1644.nextFloat() * 0.25F);
      this.stretch[0] = 0.78F + this.field_1644.nextFloat() * 0.52F;
      this.edgeSeed[0] = this.field_1644.nextFloat() * 3.1415927F * 2.0F;
   }

   /**
    * Unlike the drop, this does not call super, so the splatter never moves. Its age goes up by
    * one each tick, and it is removed once age reaches its lifetime.
    */
   public void method_1370() {
      if (this.field_1596 == null) {
         this.method_1386();
      } else {
         // Copying the current position into the previous-position fields makes the interpolation
         // in method_2002 land exactly on the current position.
         this.field_1597 = this.field_1600;
         this.field_1598 = this.field_1601;
         this.field_1599 = this.field_1602;
         ++this.field_2638;
         if (this.field_2638 >= this.field_2639) {
            this.method_1386();
         }

      }
   }

   public void method_2002(class_67 tessellator, float tickDelta, float cameraX, float cameraY, float cameraZ, float cameraUpX, float cameraUpZ) {
      if (this.field_1596 != null && !this.field_1630) {
         // glPushAttrib here and glPopAttrib in the finally block restore the GL state changed
         // below, even when a lobe throws.
         GL11.glPushAttrib(286977);
         GL11.glDisable(2896);
         GL11.glDisable(3553);
         GL11.glEnable(3042);
         GL11.glBlendFunc(770, 771);
         GL11.glDepthMask(false);
         // fade stays 1 until 75% of the lifetime, then drops linearly to 0. For example, life
         // 0.875 gives fade 0.5.
         float life = ((float)this.field_2638 + tickDelta) / (float)this.field_2639;
         float fade = life > 0.75F ? Math.max(0.0F, (1.0F - life) / 0.25F) : 1.0F;
         // dry rises from 0 at life 0.1 to 1 at life 0.72, so life 0.41 gives dry 0.5. wet is its
         // complement.
         float dry = clampFloat((life - 0.1F) / 0.62F, 0.0F, 1.0F);
         float wet = 1.0F - dry;
         // Brightness comes from world method_1782 at the class_189.method_645 coordinates and is
         // never below 0.56.
         float brightness = Math.max(0.56F, this.field_1596.method_1782(class_189.method_645(this.field_1600), class_189.method_645(this.field_1601), class_189.method_645(this.field_1602)));
         // As the splatter dries, red and blue fall while green rises slightly. With dry at 1, red
         // is scaled by 0.81 and alpha is 0.84 × fade.
         float agedRed = clampFloat(this.field_2642 * (0.95F + wet * 0.08F - dry * 0.14F), 0.0F, 1.0F);
         float agedGreen = clampFloat(this.field_2643 * (0.86F + wet * 0.1F) + dry * 0.03F, 0.0F, 1.0F);
         float agedBlue = clampFloat(this.field_2644 * (0.82F + wet * 0.08F - dry * 0.22F), 0.0F, 1.0F);
         float agedAlpha = (0.94F + wet * 0.06F - dry * 0.1F) * fade;
         // The interpolated position is made relative to the static field_2645, field_2646 and
         // field_2647.
         float x = (float)((double)this.field_1597 + ((double)this.field_1600 - (double)this.field_1597) * (double)tickDelta - field_2645);
         float y = (float)((double)this.field_1598 + ((double)this.field_1601 - (double)this.field_1598) * (double)tickDelta - field_2646);
         float z = (float)((double)this.field_1599 + ((double)this.field_1602 - (double)this.field_1599) * (double)tickDelta - field_2647);

         try {
            for(int i = 0; i < this.lobeCount; ++i) {
               this.renderLobe(tessellator, x, y, z, i, brightness, agedRed, agedGreen, agedBlue, agedAlpha);
            }
         } finally {
            GL11.glPopAttrib();
         }

      }
   }

   public void method_1386() {
      if (!this.field_1630) {
         activeCount = Math.max(0, activeCount - 1);
      }

      super.method_1386();
   }

   public int method_2003() {
      return 3;
   }

   /**
    * The lobe's rotation is the splatter rotation plus index × 0.71 rad. The same rotation turns
    * both the lobe offset and its outline around the splatter position.
    */
   private void renderLobe(class_67 tessellator, float x, float y, float z, int index, float brightness, float red, float green, float blue, float alpha) {
      // Math.max(6, 12) always gives 12 segments.
      int segments = Math.max(6, 12);
      float half = this.size[index] * 0.5F;
      float cos = (float)Math.cos(this.rotation + index * 0.71F);
      float sin = (float)Math.sin(this.rotation + index * 0.71F);
      float centerX = x + this.offsetX[index] * cos - this.offsetZ[index] * sin;
      float centerZ = z + this.offsetX[index] * sin + this.offsetZ[index] * cos;
      float narrow = this.stretch[index];
      tessellator.method_1691(6);
      tessellator.method_1690(red * brightness, green * brightness, blue * brightness, 0.44F * alpha);
      tessellator.method_1687(centerX, y, centerZ);

      int i;
      double angle;
      // i runs up to segments inclusive, so the 13th vertex repeats angle 0 at 2π and closes the
      // ring.
      for(i = 0; i <= segments; ++i) {
         angle = 6.283185307179586 * i / segments;
         // The wavy edge scales the radius by 1 ± 0.32 ± 0.144, which ranges from about 0.54 to
         // 1.46 depending on edgeSeed.
         double edge = 1.0 + Math.sin(angle * 2.0 + (double)this.edgeSeed[index]) * 0.32 + Math.cos(angle * 5.0 + (double)this.edgeSeed[index] * 0.7) * 0.32 * 0.45;
         double localX = Math.cos(angle) * (double)half * edge;
         double localZ = Math.sin(angle) * (double)half * (double)narrow * edge;
         tessellator.method_1687(centerX + cos * localX - sin * localZ, y, centerZ + sin * localX + cos * localZ);
      }

      tessellator.method_1685();
      tessellator.method_1691(6);
      // The inner core is brighter red with reduced green and blue, and more opaque than the outer
      // ring (0.82 versus 0.44 alpha).
      tessellator.method_1690(Math.min(1.0F, red * brightness * 1.03F), green * brightness * 0.78F, blue * brightness * 0.58F, 0.82F * alpha);
      // Raised by 4.0E-4 so the core is drawn above the outer ring.
      tessellator.method_1687(centerX, y + 4.0E-4, centerZ);

      for(i = 0; i <= segments; ++i) {
         angle = 6.283185307179586 * i / segments;
         double localX = Math.cos(angle) * (double)half * 0.52;
         double localZ = Math.sin(angle) * (double)half * (double)narrow * 0.52;
         tessellator.method_1687(centerX + cos * localX - sin * localZ, y + 4.0E-4, centerZ + sin * localX + cos * localZ);
      }

      tessellator.method_1685();
   }

   private int randomLifetime() {
      int min = 80;
      int max = 220;
      int scaledWorldLimit = BloodParticlesConfig.scaleLimit(192);
      // Once activeCount reaches 80% of the scaled limit, the maximum lifetime halves to 110 and
      // lifetimes become 80..110. With the unscaled limit of 192, that threshold is 153.
      if (activeCount >= (int)((double)scaledWorldLimit * 0.8)) {
         max = Math.max(min, max / 2);
      }

      if (max <= min) {
         return min;
      } else {
         return min + this.field_1644.nextInt(max - min + 1);
      }
   }

   /**
    * Values below min return min; otherwise the result is the smaller of value and max.
    */
   private static int clamp(int value, int min, int max) {
      if (value < min) {
         return min;
      } else {
         return Math.min(value, max);
      }
   }

   private static double clamp(double value, double min, double max) {
      if (value < min) {
         return min;
      } else {
         return Math.min(value, max);
      }
   }

   private static float clampFloat(float value, float min, float max) {
      if (value < min) {
         return min;
      } else {
         return Math.min(value, max);
      }
   }

   private float randomRange(float min, float max) {
      if (max <= min) {
         return min;
      } else {
         return min + this.field_1644.nextFloat() * (max - min);
      }
   }

   // Raises each new splatter by a small cycling step so overlapping ones don't z-fight.
   private static double nextLayerOffset() {
      // The & 15 keeps the layer in 0..15 even after nextLayer wraps to a negative number.
      int layer = nextLayer++ & 15;
      return (double)layer * 0.0015;
   }
}
