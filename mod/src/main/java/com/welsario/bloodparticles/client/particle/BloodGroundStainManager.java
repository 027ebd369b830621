/*
 * Manages ground stains across the world. A new stain is merged into an existing one whenever
 * canMerge accepts it, instead of being added. Stains created while tick or render is iterating
 * wait in PENDING and are moved into STAINS afterwards. The limit is the scaled
 * MAX_ACTIVE_SPLATTERS_PER_WORLD, counted across both lists.
 */
package com.welsario.bloodparticles.client.particle;

import com.welsario.bloodparticles.BloodParticlesConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_18;
import net.minecraft.class_57;

public final class BloodGroundStainManager {
   private static final List<BloodGroundStain> STAINS = new ArrayList<BloodGroundStain>();
   private static final List<BloodGroundStain> PENDING = new ArrayList<BloodGroundStain>();
   private static boolean ticking;
   private static boolean rendering;

   private BloodGroundStainManager() {
   }

   public static boolean canSpawn() {
      int max = BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_ACTIVE_SPLATTERS_PER_WORLD);
      // A scaled limit of zero or less blocks every stain.
      return max > 0 && STAINS.size() + PENDING.size() < max;
   }

   public static void add(class_18 world, double x, double y, double z, double size, double motionX, double motionZ) {
      // Even a merge requires canSpawn to pass, so a full manager ignores new stains rather than
      // merging them.
      if (world != null && canSpawn()) {
         if (!tryMerge(world, x, y, z, size, motionX, motionZ)) {
            BloodGroundStain stain = new BloodGroundStain(world, x, y, z, size, motionX, motionZ);
            if (!ticking && !rendering) {
               STAINS.add(stain);
            } else {
               PENDING.add(stain);
            }

            trimToLimit();
         }
      }
   }

   public static void tick() {
      ticking = true;
      Iterator<BloodGroundStain> iterator = STAINS.iterator();

      while(iterator.hasNext()) {
         BloodGroundStain stain = iterator.next();
         stain.tick();
         if (stain.isDead()) {
            iterator.remove();
         }
      }

      ticking = false;
      flushPending();
      trimToLimit();
   }

   public static void render(class_57 camera, float tickDelta) {
      if (camera != null && !STAINS.isEmpty()) {
         rendering = true;
         BloodGroundStain[] snapshot = STAINS.toArray(new BloodGroundStain[STAINS.size()]);

         for(int i = 0; i < snapshot.length; ++i) {
            BloodGroundStain stain = snapshot[i];
            if (stain != null && !stain.isDead()) {
               stain.render(camera, tickDelta);
            }
         }

         rendering = false;
         flushPending();
      }
   }

   public static void reset(class_18 world) {
      STAINS.clear();
      PENDING.clear();
      ticking = false;
      rendering = false;
   }

   /**
    * Scans newest first, STAINS before PENDING, and merges into only the first stain that accepts.
    */
   private static boolean tryMerge(class_18 world, double x, double y, double z, double size, double motionX, double motionZ) {
      int i;
      BloodGroundStain stain;
      for(i = STAINS.size() - 1; i >= 0; --i) {
         stain = STAINS.get(i);
         if (stain != null && stain.canMerge(world, x, y, z)) {
            stain.merge(x, y, z, size, motionX, motionZ);
            return true;
         }
      }

      for(i = PENDING.size() - 1; i >= 0; --i) {
         stain = PENDING.get(i);
         if (stain != null && stain.canMerge(world, x, y, z)) {
            stain.merge(x, y, z, size, motionX, motionZ);
            return true;
         }
      }

      return false;
   }

   private static void flushPending() {
      if (!PENDING.isEmpty()) {
         // Once STAINS reaches the limit, the remaining pending stains are discarded by the clear
         // below.
         for(int i = 0; i < PENDING.size() && STAINS.size() < BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_ACTIVE_SPLATTERS_PER_WORLD); ++i) {
            STAINS.add(PENDING.get(i));
         }

         PENDING.clear();
      }
   }

   /**
    * First evicts the oldest STAINS until that list alone fits, then the oldest pending stains
    * until both lists together fit. For example, with max 10, 11 stains and 2 pending, the result
    * is 10 stains and 0 pending.
    */
   private static void trimToLimit() {
      int max = BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_ACTIVE_SPLATTERS_PER_WORLD);

      while(STAINS.size() > max && !STAINS.isEmpty()) {
         STAINS.remove(0);
      }

      while(STAINS.size() + PENDING.size() > max && !PENDING.isEmpty()) {
         PENDING.remove(0);
      }

   }
}
