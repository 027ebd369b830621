/*
 * Builds and draws one blood stain cluster as a fixed-capacity set of pixel-mask decal fragments
 * attached to block faces around an impact point. The constructor finds the supporting block,
 * picks a direction, archetype, colour and lifetime, then buildPattern scatters top-face
 * fragments, wall splashes with downward runs and base pools, and plant wraps, all through
 * tryPlaceFragment, which rejects overlaps and stops at MAX_FRAGMENTS. Later impacts close by are
 * tested with canMerge and folded in by merge, which shifts the center, extends the lifetime and
 * appends detail to the same arrays. tick advances age, isDead reports expiry or an empty cluster,
 * and render draws every stored fragment each frame with wet-to-dry colouring and an end fade,
 * restoring the GL state it touched.
 */
package com.welsario.bloodparticles.client.particle;

import com.welsario.bloodparticles.BloodParticlesConfig;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_17;
import net.minecraft.class_18;
import net.minecraft.class_189;
import net.minecraft.class_25;
import net.minecraft.class_57;
import net.minecraft.class_67;
import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

/**
 * All fragment data lives in parallel arrays indexed 0..fragmentCount-1. Slots are written only by
 * tryPlaceFragment and nothing ever decrements fragmentCount, so a cluster only grows until isDead
 * reports it finished.
 */
final class BloodGroundStain {
   /**
    * Face codes stored in fragmentFace. Codes 1 to 5 are block faces that computeWorldCenter
    * offsets outward by FACE_EPSILON; codes 6 and 7 are the two vertical planes through a plant
    * block's middle, at Z+0.5 and X+0.5 respectively, used by plant wraps.
    */
   private static final int FACE_UP = 1;
   private static final int FACE_NORTH = 2;
   private static final int FACE_SOUTH = 3;
   private static final int FACE_WEST = 4;
   private static final int FACE_EAST = 5;
   private static final int FACE_CROSS_NS = 6;
   private static final int FACE_CROSS_EW = 7;
   /**
    * Chosen once per cluster by chooseArchetype. Spot clusters get fewer chips, drops and
    * secondary mains; drag clusters also get a directional trail, a higher wall-splash chance and
    * more splat attempts per wall.
    */
   private static final int ARCHETYPE_SPOT = 0;
   private static final int ARCHETYPE_BURST = 1;
   private static final int ARCHETYPE_DRAG = 2;
   /**
    * Decal kinds select the mask table and grid size in getMaskSize (10, 6 and 4 cells per side)
    * and the footprint factor in footprintFor; only main decals get the darker inner layer, the
    * centre hole and trim modes 5 and 6.
    */
   private static final int DECAL_MAIN = 0;
   private static final int DECAL_CHIP = 1;
   private static final int DECAL_DROP = 2;
   /**
    * Capacity of every per-fragment array. tryPlaceFragment refuses further placements once
    * fragmentCount reaches it, so merges into a full cluster only move its center and extend its
    * life.
    */
   private static final int MAX_FRAGMENTS = 80;
   /**
    * Distance that computeWorldCenter moves each face-attached center outward from the block
    * surface, so the decal lies just in front of the face instead of in its plane.
    */
   private static final float FACE_EPSILON = 0.0022F;
   /**
    * Low bits of the per-fragment variant word; createVariant also packs a trim mode into bits 8
    * to 11 and a notch mode into bits 12 to 15, which isFilled unpacks.
    */
   private static final int VARIANT_FLIP_X = 1;
   private static final int VARIANT_FLIP_Y = 2;
   private static final int VARIANT_CENTER_HOLE = 4;

   private final class_18 world;
   /**
    * fragmentBlockX/Y/Z name the block the fragment is attached to, and fragmentU/V are its center
    * in that face's local 0..1 coordinates; computeWorldCenter turns these back into world space
    * every frame, so fragments stay put when the cluster center moves.
    */
   private final int[] fragmentFace = new int[MAX_FRAGMENTS];
   private final int[] fragmentBlockX = new int[MAX_FRAGMENTS];
   private final int[] fragmentBlockY = new int[MAX_FRAGMENTS];
   private final int[] fragmentBlockZ = new int[MAX_FRAGMENTS];
   private final int[] fragmentKind = new int[MAX_FRAGMENTS];
   private final int[] fragmentTemplate = new int[MAX_FRAGMENTS];
   private final int[] fragmentVariant = new int[MAX_FRAGMENTS];
   private final float[] fragmentU = new float[MAX_FRAGMENTS];
   private final float[] fragmentV = new float[MAX_FRAGMENTS];
   private final float[] fragmentScale = new float[MAX_FRAGMENTS];
   private final float[] fragmentRotation = new float[MAX_FRAGMENTS];
   private final float[] fragmentAlpha = new float[MAX_FRAGMENTS];
   /**
    * Collision radius in face-local units from footprintFor, compared by overlapsExisting against
    * later placements on the same face of the same block.
    */
   private final float[] fragmentFootprint = new float[MAX_FRAGMENTS];
   /**
    * Per-cluster base colour drawn once in the constructor; renderFragment scales it by
    * light-based shade and by dryness each frame.
    */
   private final float baseRed;
   private final float baseGreen;
   private final float baseBlue;
   private final int archetype;
   /**
    * Block Y whose top face carries every ground fragment. It is fixed at construction, so merge
    * never moves ground fragments to another level even though y may rise.
    */
   private final int supportBlockY;
   /**
    * Unit-length horizontal travel direction, from the impact motion or a random angle; merge
    * blends it toward new impact motion.
    */
   private float directionX;
   private float directionZ;
   /**
    * Cluster center. y is the support top surface plus the configured offset; x and z drift toward
    * later impacts in merge.
    */
   private double x;
   private double y;
   private double z;
   /**
    * Grows in tryPlaceFragment to cover the farthest fragment center plus its footprint, and in
    * merge; it drives the merge radius, placement distances in appendMergedDetail and the plant
    * search area.
    */
   private float clusterRadius;
   private int fragmentCount;
   /**
    * Ticks lived and allowed; render derives the life fraction age/maxAge for drying and fading.
    */
   private int age;
   private int maxAge;
   /**
    * Number of impacts absorbed, starting at 1; later merge helpers scale sizes, alphas and counts
    * with it.
    */
   private int mergeCount;

   /**
    * Each int is one mask row, with column c stored at bit (size-1-c) as read by isFilled; main
    * masks are 10 rows of 10 bits, and fragments pick a row array by fragmentTemplate.
    */
   private static final int[][] MAIN_MASKS = new int[][] {
      {24, 126, 255, 511, 1023, 1022, 510, 252, 120, 16},
      {8, 126, 255, 510, 1023, 1023, 511, 254, 124, 32},
      {48, 254, 511, 1023, 1022, 1023, 511, 254, 120, 8},
      {16, 126, 255, 511, 1023, 1023, 510, 254, 124, 24},
      {56, 126, 255, 511, 1022, 1020, 511, 255, 126, 24},
      {8, 126, 254, 511, 1023, 1023, 510, 252, 126, 48},
      {28, 127, 254, 511, 1023, 1022, 508, 254, 126, 8},
      {16, 124, 254, 511, 1023, 1023, 511, 255, 124, 32}
   };
   /**
    * Chip masks, 6 rows of 6 bits each, indexed the same way as MAIN_MASKS.
    */
   private static final int[][] CHIP_MASKS = new int[][] {
      {12, 31, 63, 62, 28, 8},
      {4, 30, 63, 62, 28, 0},
      {8, 30, 63, 31, 14, 4},
      {6, 15, 63, 62, 28, 8},
      {8, 28, 63, 63, 15, 2}
   };
   /**
    * Drop masks, 4 rows of 4 bits each.
    */
   private static final int[][] DROP_MASKS = new int[][] {
      {6, 15, 14, 4},
      {2, 14, 15, 6},
      {4, 14, 15, 2},
      {2, 7, 15, 6},
      {4, 15, 7, 2}
   };

   /**
    * The support level is resolved before y and before buildPattern because addTopFragment and the
    * wall and plant placement all read supportBlockY, and buildPattern also needs direction and
    * archetype set beforehand.
    */
   BloodGroundStain(class_18 world, double x, double y, double z, double size, double motionX, double motionZ) {
      this.world = world;
      this.x = x;
      this.z = z;
      int blockX = class_189.method_645(x);
      int blockZ = class_189.method_645(z);
      // Sampling y-0.01 means an impact lying exactly on a top surface, such as y=64.0, probes
      // 63.99 inside the block beneath instead of the empty block above.
      this.supportBlockY = this.resolveSupportBlockY(blockX, class_189.method_645(y - 0.01D), blockZ);
      this.y = this.getTopSurfaceY(blockX, this.supportBlockY, blockZ) + BloodParticlesConfig.SPLATTER_SURFACE_OFFSET;
      float motionLength = (float)Math.sqrt(motionX * motionX + motionZ * motionZ);
      // Horizontal motion at or below 1e-4 gives no usable heading, so a random angle in [0, 2π)
      // is used instead of atan2 of near-zero values.
      float angle = motionLength > 1.0E-4F ? (float)Math.atan2(motionZ, motionX) : randomFloat(world, 0.0F, ((float)Math.PI * 2F));
      this.directionX = (float)Math.cos(angle);
      this.directionZ = (float)Math.sin(angle);
      // Archetype uses the raw size, while lifetime and the pattern use the clamped size.
      this.archetype = chooseArchetype(size, motionLength);
      // Clamped between the configured minimum and the scaled maximum splatter size, so oversized
      // impacts cannot produce oversized patterns.
      float clampedSize = (float)clamp(size, BloodParticlesConfig.MIN_SPLATTER_SIZE, BloodParticlesConfig.getScaledMaxSplatterSize());
      this.baseRed = randomFloat(world, 0.34F, 0.46F);
      this.baseGreen = randomFloat(world, 0.01F, 0.04F);
      this.baseBlue = randomFloat(world, 0.01F, 0.03F);
      this.maxAge = chooseLifetime(world, clampedSize, this.archetype);
      // Starting radius, e.g. clamped size 1.0 gives 0.3+0.35=0.65; fragment placement can only
      // enlarge it afterwards.
      this.clusterRadius = 0.3F + clampedSize * 0.35F;
      this.mergeCount = 1;
      // Last step, since buildPattern reads world, archetype, supportBlockY, direction and the
      // center set above.
      this.buildPattern(clampedSize, motionLength, angle);
   }

   /**
    * True when a new impact belongs to this cluster: same world object, impact surface height
    * within 0.18 of y, and horizontal distance within max(0.46, clusterRadius+0.26); e.g. radius
    * 0.65 allows 0.91 blocks.
    */
   boolean canMerge(class_18 world, double x, double y, double z) {
      if (this.world != world) {
         return false;
      } else if (Math.abs(this.y - this.resolveImpactSurfaceY(x, y, z)) > 0.18D) {
         return false;
      } else {
         double dx = this.x - x;
         double dz = this.z - z;
         // The 0.46 floor keeps small clusters mergeable while their radius is still tiny.
         double mergeRadius = Math.max(0.46D, this.clusterRadius + 0.26D);
         return dx * dx + dz * dz <= mergeRadius * mergeRadius;
      }
   }

   /**
    * Performs no checks of its own; callers are expected to have tested canMerge. Existing
    * fragments keep their block and UV positions, so only later placements follow the moved
    * center.
    */
   void merge(double x, double y, double z, double size, double motionX, double motionZ) {
      double previousX = this.x;
      double previousZ = this.z;
      // The center moves a quarter of the way toward the new impact, e.g. x=10.0 and a hit at 12.0
      // give 10.5.
      this.x = (this.x * 3.0D + x) * 0.25D;
      // y only ever rises; supportBlockY stays fixed, so new ground fragments still attach to the
      // original level.
      this.y = Math.max(this.y, this.resolveImpactSurfaceY(x, y, z));
      this.z = (this.z * 3.0D + z) * 0.25D;
      // Rewinds age by 12 ticks, never below zero, and extends maxAge by 30 ticks capped at 440,
      // so repeated hits keep the stain fresh.
      this.age = Math.max(0, this.age - 12);
      this.maxAge = Math.min(440, this.maxAge + 30);
      this.mergeCount++;
      float motionLength = (float)Math.sqrt(motionX * motionX + motionZ * motionZ);
      if (motionLength > 1.0E-4F) {
         float angle = (float)Math.atan2(motionZ, motionX);
         // Weights the current heading 2:1 against the new motion; e.g. old heading (1,0) and a
         // hit moving along +Z give (2,1)/√5 ≈ (0.894, 0.447).
         float blendedX = this.directionX * 2.0F + (float)Math.cos(angle);
         float blendedZ = this.directionZ * 2.0F + (float)Math.sin(angle);
         float blendedLength = (float)Math.sqrt(blendedX * blendedX + blendedZ * blendedZ);
         // normalizeComponent only clamps rounding overshoot into [-1, 1] after the division by
         // length.
         this.directionX = normalizeComponent(blendedX / blendedLength);
         this.directionZ = normalizeComponent(blendedZ / blendedLength);
      }

      // Angle from the previous center to the new impact, used to bias where new detail grows.
      float impactAngle = (float)Math.atan2(z - previousZ, x - previousX);
      // When the impact lands within 0.01 of the old center on both axes the atan2 above has no
      // meaningful direction, so the current heading is used instead.
      if (Math.abs(x - previousX) < 0.01D && Math.abs(z - previousZ) < 0.01D) {
         impactAngle = (float)Math.atan2(this.directionZ, this.directionX);
      }

      // Grows by 0.04 plus up to 0.08, e.g. size 1.0 adds 0.04+0.06=0.10, with the sum capped at
      // 2.35.
      this.clusterRadius = Math.min(2.35F, this.clusterRadius + 0.04F + Math.min(0.08F, (float)size * 0.06F));
      // Size is clamped with the same bounds as the constructor before feeding the merge detail
      // helpers.
      this.appendMergedDetail((float)clamp(size, BloodParticlesConfig.MIN_SPLATTER_SIZE, BloodParticlesConfig.getScaledMaxSplatterSize()), motionLength, impactAngle);
   }

   /**
    * Called once per update; render adds tickDelta to age to interpolate between calls.
    */
   void tick() {
      this.age++;
   }

   /**
    * Also dead when no fragment was ever placed, for example when no nearby top surface accepted
    * the anchor or any scattered fragment.
    */
   boolean isDead() {
      return this.age >= this.maxAge || this.fragmentCount <= 0;
   }

   /**
    * Nothing is drawn without a camera, a world or any fragment; otherwise each fragment is drawn
    * relative to an interpolated camera position to keep coordinates small.
    */
   void render(class_57 camera, float tickDelta) {
      if (camera != null && this.world != null && this.fragmentCount > 0) {
         // Blends the camera's two stored coordinate sets by tickDelta, giving a position between
         // updates that matches the frame being drawn.
         double cameraX = camera.field_1597 + (camera.field_1600 - camera.field_1597) * tickDelta;
         double cameraY = camera.field_1598 + (camera.field_1601 - camera.field_1598) * tickDelta;
         double cameraZ = camera.field_1599 + (camera.field_1602 - camera.field_1599) * tickDelta;
         // Life fraction shared by all fragments this frame; it can slightly exceed 1 just before
         // removal.
         float life = (this.age + tickDelta) / this.maxAge;
         float fade = this.getFade(tickDelta);
         // Light value at the cluster center with a floor of 0.56, so stains stay visible in the
         // dark.
         float brightness = Math.max(0.56F, this.world.method_1782(class_189.method_645(this.x), class_189.method_645(this.y), class_189.method_645(this.z)));
         // Maps brightness 0.56..1.0 to shade 0.86..0.9216; e.g. brightness 1.0 gives
         // 0.86+0.44*0.14.
         float shade = 0.86F + (brightness - 0.56F) * 0.14F;
         // Resolved once per frame; -1 when the texture cannot be found, in which case plant
         // fragments fall back to untextured masks.
         int terrainTextureId = this.resolveTerrainTextureId();
         // Saves the current, depth, enable, colour-buffer and texture attribute groups so every
         // change below and inside renderTexturedPlantMask is undone by glPopAttrib in the finally
         // block, even if drawing throws.
         GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_TEXTURE_BIT);
         GL11.glDisable(GL11.GL_LIGHTING);
         GL11.glDisable(GL11.GL_TEXTURE_2D);
         GL11.glDisable(GL11.GL_CULL_FACE);
         GL11.glEnable(GL11.GL_BLEND);
         GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
         // Depth writes are off so translucent fragments drawn later in this cluster are not
         // hidden by the depth of earlier ones.
         GL11.glDepthMask(false);
         try {
            for(int i = 0; i < this.fragmentCount; i++) {
               this.renderFragment(i, cameraX, cameraY, cameraZ, shade, fade, life, terrainTextureId);
            }
         } finally {
            GL11.glPopAttrib();
         }
      }
   }

   /**
    * Placement order matters because tryPlaceFragment rejects overlaps: the anchor main decal
    * claims the center first, then the secondary main, chips, drops, the drag trail, wall splashes
    * and plant wraps fill around it until MAX_FRAGMENTS.
    */
   private void buildPattern(float size, float motionLength, float angle) {
      // Anchor size, e.g. clamped size 1.0 gives 0.54; other distances and scales in this method
      // are fractions of it.
      float anchorScale = 0.34F + size * 0.2F;
      // The anchor sits exactly on the center; if that block cannot take a top stain it is skipped
      // and the scattered fragments below still try their own positions.
      this.addTopFragment(DECAL_MAIN, this.world.field_214.nextInt(MAIN_MASKS.length), 0.0F, 0.0F, anchorScale,
         snapAngle(angle + randomFloat(this.world, -0.55F, 0.55F), 12), 0.96F);
      // Chance of a second main decal: 68% for burst and drag clusters, 24% for spots.
      boolean hasSecondaryMain = this.archetype != ARCHETYPE_SPOT ? this.world.field_214.nextDouble() < 0.68D : this.world.field_214.nextDouble() < 0.24D;
      if (hasSecondaryMain) {
         float sideScale = anchorScale * randomFloat(this.world, 0.44F, 0.7F);
         float sideAngle = angle + randomFloat(this.world, -2.25F, 2.25F);
         // Placed 0.42 to 0.62 anchor widths out, at an angle up to ±2.25 rad off the heading
         // before placeGroundFragment's own spread.
         this.placeGroundFragment(DECAL_MAIN, this.world.field_214.nextInt(MAIN_MASKS.length), sideScale, sideAngle, anchorScale * 0.42F, anchorScale * 0.62F, randomFloat(this.world, 0.74F, 0.86F));
      }

      // Spots get 2 to 5 chips and other archetypes 3 to 8, since nextInt(4) yields 0..3 and
      // nextInt(6) yields 0..5.
      int chipCount = this.archetype == ARCHETYPE_SPOT ? 2 + this.world.field_214.nextInt(4) : 3 + this.world.field_214.nextInt(6);

      for(int i = 0; i < chipCount; i++) {
         float scale = randomFloat(this.world, 0.10F, 0.18F) + size * 0.025F;
         this.placeGroundFragment(DECAL_CHIP, this.world.field_214.nextInt(CHIP_MASKS.length), scale, angle, anchorScale * 0.45F, anchorScale * 0.95F, 0.84F);
      }

      // Spots get 1 to 4 drops and other archetypes 2 to 6; drops reach farther out, up to 1.25
      // anchor widths.
      int dropCount = this.archetype == ARCHETYPE_SPOT ? 1 + this.world.field_214.nextInt(4) : 2 + this.world.field_214.nextInt(5);

      for(int i = 0; i < dropCount; i++) {
         float scale = randomFloat(this.world, 0.05F, 0.10F) + size * 0.012F;
         this.placeGroundFragment(DECAL_DROP, this.world.field_214.nextInt(DROP_MASKS.length), scale, angle, anchorScale * 0.55F, anchorScale * 1.25F, 0.9F);
      }

      if (this.archetype == ARCHETYPE_DRAG) {
         this.addDirectionalTrail(size, angle);
      }

      // Walls and plants come last; spawnPlantCovers sizes its search from clusterRadius, which by
      // now includes the spread of the ground fragments.
      this.spawnNearbyWallSplashes(size, angle);
      this.spawnPlantCovers(size, angle);
   }

   /**
    * Adds detail for one merged impact. A cluster with fewer than 6 fragments first gets a main
    * decal near the center; then the core and edge helpers run, followed by a batch of scattered
    * fragments and possibly new wall splashes.
    */
   private void appendMergedDetail(float size, float motionLength, float impactAngle) {
      if (this.fragmentCount < 6) {
         this.placeGroundFragment(DECAL_MAIN, this.world.field_214.nextInt(MAIN_MASKS.length), 0.24F + size * 0.10F, randomFloat(this.world, 0.0F, ((float)Math.PI * 2F)), 0.18F, 0.38F, 0.78F);
      }

      this.reinforceMergedCore(size, impactAngle);
      this.growMergedEdge(size, impactAngle);
      // Batch size 5 + min(4, mergeCount/2), limited by free slots: mergeCount 2 gives 6, 8 or
      // more gives 9, and a cluster holding 78 fragments gets at most 2.
      int additions = Math.min(5 + Math.min(4, this.mergeCount / 2), MAX_FRAGMENTS - this.fragmentCount);

      for(int i = 0; i < additions; i++) {
         // With noticeable horizontal motion the last two additions become drops that may land
         // farther out, giving the splash a trailing edge.
         boolean terminalDrop = i >= additions - 2 && motionLength > 0.02F;
         // Only from the fourth impact does the first addition start as a main decal, and the
         // check below turns 45% of those back into chips.
         int kind = terminalDrop ? DECAL_DROP : (this.mergeCount >= 4 && i == 0 ? DECAL_MAIN : DECAL_CHIP);
         if (kind == DECAL_MAIN && this.world.field_214.nextFloat() < 0.45F) {
            kind = DECAL_CHIP;
         }

         int templateCount = kind == DECAL_MAIN ? MAIN_MASKS.length : (kind == DECAL_CHIP ? CHIP_MASKS.length : DROP_MASKS.length);
         float scale;
         if (kind == DECAL_MAIN) {
            scale = randomFloat(this.world, 0.16F, 0.24F) + size * 0.026F;
         } else if (kind == DECAL_CHIP) {
            scale = randomFloat(this.world, 0.09F, 0.18F) + size * 0.020F;
         } else {
            scale = randomFloat(this.world, 0.05F, 0.10F) + size * 0.011F;
         }

         // Even-numbered additions spread around the impact angle and odd ones around the current
         // heading.
         float angleBias = i % 2 == 0 ? impactAngle : (float)Math.atan2(this.directionZ, this.directionX);
         // Distance band grows with the cluster, e.g. clusterRadius 1.0 gives 0.36 to 0.84; main
         // decals shrink it to 0.162 to 0.588 so they stay near the core, and terminal drops
         // extend the maximum by 0.16.
         float minDistance = 0.18F + Math.min(0.24F, this.clusterRadius * 0.18F);
         float maxDistance = Math.min(1.18F, 0.42F + this.clusterRadius * 0.42F);
         if (kind == DECAL_MAIN) {
            minDistance *= 0.45F;
            maxDistance *= 0.70F;
         } else if (terminalDrop) {
            maxDistance += 0.16F;
         }

         float alpha = kind == DECAL_MAIN ? 0.74F : (kind == DECAL_CHIP ? 0.82F : 0.88F);
         // Repeated hits darken new fragments, with the bonus capped at 0.12 from mergeCount 8
         // onward.
         alpha += Math.min(0.12F, this.mergeCount * 0.015F);
         this.placeGroundFragment(kind, this.world.field_214.nextInt(templateCount), scale, angleBias, minDistance, maxDistance, alpha);
      }

      // New wall splashes come only for moving impacts or from the fourth impact on, at a size
      // factor up to 1.15 reached at mergeCount 7.
      if (motionLength > 0.018F || this.mergeCount >= 4) {
         float wallSize = size * (0.80F + Math.min(0.35F, this.mergeCount * 0.05F));
         this.spawnNearbyWallSplashes(wallSize, impactAngle);
      }
   }

   /**
    * From the second impact on, adds a main decal within ±0.08 of the center, and from the fourth
    * also a second pool decal; like any placement, these are dropped when overlapsExisting finds
    * an earlier fragment too close.
    */
   private void reinforceMergedCore(float size, float impactAngle) {
      if (this.mergeCount < 2) {
         return;
      }

      // e.g. size 1.0 at mergeCount 2 gives 0.18+0.10+0.03=0.31, with alpha min(0.96,
      // 0.72+0.08)=0.80.
      float coreScale = 0.18F + size * 0.10F + Math.min(0.12F, this.mergeCount * 0.015F);
      this.addTopFragment(DECAL_MAIN, this.world.field_214.nextInt(MAIN_MASKS.length), randomFloat(this.world, -0.08F, 0.08F), randomFloat(this.world, -0.08F, 0.08F),
         coreScale, snapAngle(impactAngle + randomFloat(this.world, -0.35F, 0.35F), 12), Math.min(0.96F, 0.72F + this.mergeCount * 0.04F));
      if (this.mergeCount >= 4) {
         float poolScale = coreScale * randomFloat(this.world, 0.72F, 0.94F);
         this.addTopFragment(DECAL_MAIN, this.world.field_214.nextInt(MAIN_MASKS.length), randomFloat(this.world, -0.12F, 0.12F), randomFloat(this.world, -0.12F, 0.12F),
            poolScale, snapAngle(randomFloat(this.world, 0.0F, ((float)Math.PI * 2F)), 12), 0.70F + Math.min(0.16F, this.mergeCount * 0.025F));
      }
   }

   /**
    * From the third impact on, pushes 1 + min(2, mergeCount/3) fragments outward along the impact
    * angle: mergeCount 3 to 5 give 2 bursts and 6 or more give 3.
    */
   private void growMergedEdge(float size, float impactAngle) {
      if (this.mergeCount < 3) {
         return;
      }

      int edgeBursts = 1 + Math.min(2, this.mergeCount / 3);
      for(int i = 0; i < edgeBursts; i++) {
         int kind = this.world.field_214.nextFloat() < 0.30F ? DECAL_MAIN : DECAL_CHIP;
         int templateCount = kind == DECAL_MAIN ? MAIN_MASKS.length : CHIP_MASKS.length;
         float scale = kind == DECAL_MAIN
            ? 0.14F + size * 0.05F + randomFloat(this.world, 0.0F, 0.04F)
            : 0.08F + size * 0.03F + randomFloat(this.world, 0.0F, 0.03F);
         // Distance is 62% to 96% of clusterRadius, capped at 1.20 blocks.
         float distance = Math.min(1.20F, this.clusterRadius * randomFloat(this.world, 0.62F, 0.96F));
         // X and Z jitter the angle independently, so the offset is spread around the impact
         // direction rather than lying on one ray.
         float offsetX = (float)Math.cos(impactAngle + randomFloat(this.world, -0.45F, 0.45F)) * distance;
         float offsetZ = (float)Math.sin(impactAngle + randomFloat(this.world, -0.45F, 0.45F)) * distance;
         this.addTopFragment(kind, this.world.field_214.nextInt(templateCount), offsetX, offsetZ, scale,
            snapAngle(impactAngle + randomFloat(this.world, -0.55F, 0.55F), 12), 0.74F + Math.min(0.12F, this.mergeCount * 0.02F));
      }
   }

   /**
    * Up to 12 random tries around the cluster center; each picks an angle within ±2.70 rad of the
    * bias and a distance uniform in [minDistance, maxDistance], with at least a 0.02 span. It
    * returns on the first success and gives up silently otherwise.
    */
   private void placeGroundFragment(int kind, int template, float scale, float biasAngle, float minDistance, float maxDistance, float alpha) {
      for(int attempt = 0; attempt < 12; attempt++) {
         float angle = biasAngle + randomFloat(this.world, -2.70F, 2.70F);
         float distance = minDistance + this.world.field_214.nextFloat() * Math.max(0.02F, maxDistance - minDistance);
         float offsetX = (float)Math.cos(angle) * distance;
         float offsetZ = (float)Math.sin(angle) * distance;
         // Rotation follows the placement angle, snapped to 30° steps (12 per turn).
         float rotation = snapAngle(angle + randomFloat(this.world, -0.55F, 0.55F), 12);
         if (this.addTopFragment(kind, template, offsetX, offsetZ, scale, rotation, alpha * randomFloat(this.world, 0.90F, 1.0F))) {
            return;
         }
      }
   }

   /**
    * Offsets are relative to the cluster center at the supportBlockY level; the block under the
    * offset point must accept a top stain, and the fragment's local UV is the world position minus
    * that block's coordinates.
    */
   private boolean addTopFragment(int kind, int template, float offsetX, float offsetZ, float scale, float rotation, float alpha) {
      double worldX = this.x + offsetX;
      double worldZ = this.z + offsetZ;
      int blockX = class_189.method_645(worldX);
      int blockZ = class_189.method_645(worldZ);
      if (!this.canAttachTop(blockX, this.supportBlockY, blockZ)) {
         return false;
      }

      float localU = (float)(worldX - blockX);
      float localV = (float)(worldZ - blockZ);
      float footprint = footprintFor(kind, scale);
      boolean placed = this.tryPlaceFragment(FACE_UP, blockX, this.supportBlockY, blockZ, localU, localV, scale, rotation, alpha, footprint, kind, template);
      if (placed) {
         // A placed top fragment whose footprint hangs over a block edge may spill onto that
         // block's side faces.
         this.spawnTopOverhangFragments(blockX, this.supportBlockY, blockZ, localU, localV, scale, alpha, footprint);
      }

      return placed;
   }

   /**
    * For each side, the overhang is how far the footprint circle crosses that edge; e.g. localU
    * 0.1 with footprint 0.2 gives a west overhang of 0.1. A spill happens only above 0.02 and only
    * where the neighbour cannot carry the stain on its own top.
    */
   private void spawnTopOverhangFragments(int blockX, int blockY, int blockZ, float localU, float localV, float scale, float alpha, float footprint) {
      // Blocks treated as shallow top-only surfaces never spill onto their sides.
      if (this.isShallowTopOnlySurface(blockX, blockY, blockZ)) {
         return;
      }

      float west = footprint - localU;
      float east = localU + footprint - 1.0F;
      float north = footprint - localV;
      float south = localV + footprint - 1.0F;
      if (west > 0.02F && !this.canAttachTop(blockX - 1, blockY, blockZ)) {
         this.spawnEdgeSpill(FACE_WEST, blockX, blockY, blockZ, localV, west, scale, alpha);
      }

      if (east > 0.02F && !this.canAttachTop(blockX + 1, blockY, blockZ)) {
         this.spawnEdgeSpill(FACE_EAST, blockX, blockY, blockZ, localV, east, scale, alpha);
      }

      if (north > 0.02F && !this.canAttachTop(blockX, blockY, blockZ - 1)) {
         this.spawnEdgeSpill(FACE_NORTH, blockX, blockY, blockZ, localU, north, scale, alpha);
      }

      if (south > 0.02F && !this.canAttachTop(blockX, blockY, blockZ + 1)) {
         this.spawnEdgeSpill(FACE_SOUTH, blockX, blockY, blockZ, localU, south, scale, alpha);
      }
   }

   /**
    * Places a spill just below the top edge of the given side face, then builds an impact cluster,
    * a fan and a downward run from it. Nothing further happens when the face is not stainable or
    * the first placement is rejected.
    */
   private void spawnEdgeSpill(int face, int blockX, int blockY, int blockZ, float edgeU, float overhang, float parentScale, float parentAlpha) {
      if (!this.canAttachSide(blockX, blockY, blockZ, face)) {
         return;
      }

      // Spill size grows with the overhang and is clamped to [0.06, 0.68 × parent]; e.g. parent
      // 0.4 with overhang 0.1 gives 0.4×0.48=0.192, a chip because it exceeds 0.11.
      float scale = (float)clamp(parentScale * (0.32F + overhang * 1.60F), 0.06F, parentScale * 0.68F);
      float localU = clampFloat(edgeU + randomFloat(this.world, -0.08F, 0.08F), 0.08F, 0.92F);
      // V starts 0.70 to 0.88 up the face, i.e. just under the edge the blood came over.
      float localV = clampFloat(0.88F - randomFloat(this.world, 0.0F, 0.18F), 0.16F, 0.92F);
      int kind = scale > 0.11F ? DECAL_CHIP : DECAL_DROP;
      int templateCount = kind == DECAL_CHIP ? CHIP_MASKS.length : DROP_MASKS.length;
      if (!this.tryPlaceFragment(face, blockX, blockY, blockZ, localU, localV, scale, snapAngle(randomFloat(this.world, 0.0F, ((float)Math.PI * 2F)), 8),
         parentAlpha * 0.84F, footprintFor(kind, scale), kind, this.world.field_214.nextInt(templateCount))) {
         return;
      }

      this.spawnWallImpactCluster(face, blockX, blockY, blockZ, localU, localV, scale, parentAlpha * 0.66F);
      this.spawnSideFan(face, blockX, blockY, blockZ, localU, localV, scale, parentAlpha * 0.64F, 3 + this.world.field_214.nextInt(2));
      this.spawnVerticalRun(face, blockX, blockY, blockZ, localU, localV, scale, parentAlpha * 0.76F);
   }

   /**
    * Walks down the face for 3 to 6 steps, shrinking each drop by 10% of the parent scale, and
    * stops when a drop would fall below 0.04, when the face at the current level is not stainable,
    * or when any placement after the first is rejected. A failed first placement does not stop the
    * walk.
    */
   private void spawnVerticalRun(int face, int blockX, int blockY, int blockZ, float localU, float startLocalV, float parentScale, float alpha) {
      int currentBlockY = blockY;
      float currentV = clampFloat(startLocalV - randomFloat(this.world, 0.05F, 0.12F), 0.12F, 0.94F);
      float currentU = localU;
      int steps = 3 + this.world.field_214.nextInt(4);
      int lastPlacedBlockY = currentBlockY;
      float lastPlacedU = currentU;
      float lastPlacedV = currentV;
      float lastPlacedScale = parentScale;
      boolean placedAny = false;

      // The stainability test reuses blockX and blockZ, so a run only continues down the same
      // column of blocks on the same face.
      for(int i = 0; i < steps && this.canAttachSide(blockX, currentBlockY, blockZ, face); i++) {
         float scale = parentScale * (0.96F - i * 0.10F);
         if (scale < 0.04F) {
            break;
         }

         currentU = clampFloat(currentU + randomFloat(this.world, -0.04F, 0.04F), 0.08F, 0.92F);
         boolean placed = this.tryPlaceFragment(face, blockX, currentBlockY, blockZ, currentU,
            clampFloat(currentV + randomFloat(this.world, -0.04F, 0.03F), 0.06F, 0.96F), scale, snapAngle(randomFloat(this.world, 0.0F, ((float)Math.PI * 2F)), 8),
            alpha * (0.94F - i * 0.12F), footprintFor(DECAL_DROP, scale), DECAL_DROP, this.world.field_214.nextInt(DROP_MASKS.length));
         if (!placed && i > 0) {
            break;
         }

         if (placed) {
            placedAny = true;
            lastPlacedBlockY = currentBlockY;
            lastPlacedU = currentU;
            // Records the unjittered V rather than the jittered value actually passed to
            // tryPlaceFragment; the end pieces are placed relative to this.
            lastPlacedV = currentV;
            lastPlacedScale = scale;
            // From the second step on, 35% of placed drops also sprout a sideways branch.
            if (i > 0 && this.world.field_214.nextFloat() < 0.35F) {
               this.spawnRunBranch(face, blockX, currentBlockY, blockZ, currentU, currentV, scale, alpha * 0.70F);
            }
         }

         // Each step moves 0.18 to 0.30 down; values below 0.08 wrap into the block below, e.g. V
         // 0.15 minus 0.20 gives -0.05, becoming V 0.95 one block lower.
         currentV -= randomFloat(this.world, 0.18F, 0.30F);
         while(currentV < 0.08F) {
            currentBlockY--;
            currentV += 1.0F;
         }
      }

      // End pieces go only where at least one drop landed: a bulb, a smear and, when the end is
      // near a block bottom, a pool on the floor in front of the wall.
      if (placedAny) {
         this.spawnRunTerminalBulb(face, blockX, lastPlacedBlockY, blockZ, lastPlacedU, lastPlacedV, lastPlacedScale, alpha * 0.78F);
         this.spawnRunTerminalSmear(face, blockX, lastPlacedBlockY, blockZ, lastPlacedU, lastPlacedV, lastPlacedScale, alpha * 0.64F);
         this.spawnWallBasePool(face, blockX, lastPlacedBlockY, blockZ, lastPlacedU, lastPlacedV, lastPlacedScale, alpha * 0.72F);
      }
   }

   /**
    * Places 2 or 3 small drops behind the impact, opposite the heading, at about 0.28, 0.40 and
    * 0.52 blocks plus up to 0.07, each with ±0.03 sideways jitter.
    */
   private void addDirectionalTrail(float size, float angle) {
      int count = 2 + this.world.field_214.nextInt(2);

      for(int i = 0; i < count; i++) {
         float distance = 0.28F + i * 0.12F + randomFloat(this.world, 0.0F, 0.07F);
         float offsetX = -this.directionX * distance + randomFloat(this.world, -0.03F, 0.03F);
         float offsetZ = -this.directionZ * distance + randomFloat(this.world, -0.03F, 0.03F);
         float scale = randomFloat(this.world, 0.045F, 0.080F) + size * 0.008F;
         this.addTopFragment(DECAL_DROP, this.world.field_214.nextInt(DROP_MASKS.length), offsetX, offsetZ, scale,
            snapAngle(angle + randomFloat(this.world, -0.4F, 0.4F), 8), 0.78F);
      }
   }

   /**
    * For each horizontal direction, tries the blocks 1 and 2 steps away, using the face that looks
    * back toward the center, e.g. the block at x-1 is stained on its east face. Each distance
    * rolls independently, and within one block column the scan climbs up to three levels above
    * supportBlockY, stopping at the first level that takes a splat.
    */
   private void spawnNearbyWallSplashes(float size, float angle) {
      int centerBlockX = class_189.method_645(this.x);
      int centerBlockZ = class_189.method_645(this.z);
      float localX = (float)(this.x - centerBlockX);
      float localZ = (float)(this.z - centerBlockZ);
      int[][] dirs = new int[][] {
         {-1, 0, FACE_EAST},
         {1, 0, FACE_WEST},
         {0, -1, FACE_SOUTH},
         {0, 1, FACE_NORTH}
      };

      for(int i = 0; i < dirs.length; i++) {
         int dx = dirs[i][0];
         int dz = dirs[i][1];
         int face = dirs[i][2];
         // Alignment is the dot product of the heading with the direction to the wall, clamped at
         // zero, so walls behind the impact get only the base chance.
         float alignment = Math.max(0.0F, dx * this.directionX + dz * this.directionZ);

         for(int distance = 1; distance <= 2; distance++) {
            float distanceWeight = distance == 1 ? 1.0F : 0.62F;
            // e.g. a non-drag, fully aligned wall gets 0.34+0.62=0.96 at distance 1 and
            // (0.34+0.42)×0.62≈0.47 at distance 2.
            float chance = (this.archetype == ARCHETYPE_DRAG ? 0.56F : 0.34F) + alignment * (distance == 1 ? 0.62F : 0.42F);
            chance *= distanceWeight;
            if (this.world.field_214.nextFloat() > chance) {
               continue;
            }

            int wallBlockX = centerBlockX + dx * distance;
            int wallBlockZ = centerBlockZ + dz * distance;
            int splatAttempts = this.archetype == ARCHETYPE_DRAG ? 4 + this.world.field_214.nextInt(3) : 3 + this.world.field_214.nextInt(3);

            for(int yOffset = 0; yOffset <= 3; yOffset++) {
               int wallBlockY = this.supportBlockY + yOffset;
               if (!this.canAttachSide(wallBlockX, wallBlockY, wallBlockZ, face)) {
                  continue;
               }

               boolean placedAny = false;
               for(int attempt = 0; attempt < splatAttempts; attempt++) {
                  // U along the wall follows the center's fractional X for north and south faces
                  // and fractional Z for west and east faces, matching how computeWorldCenter maps
                  // U on those faces.
                  float u = face != FACE_WEST && face != FACE_EAST
                     ? clampFloat(localX + randomFloat(this.world, -0.28F, 0.28F), 0.06F, 0.94F)
                     : clampFloat(localZ + randomFloat(this.world, -0.28F, 0.28F), 0.06F, 0.94F);
                  // V lands 0.50 to 0.96 before clamping, so splats sit mostly in the upper part
                  // of the wall face.
                  float v = clampFloat(0.58F + randomFloat(this.world, -0.08F, 0.38F), 0.14F, 0.98F);
                  float scale = 0.10F + size * 0.08F + randomFloat(this.world, 0.0F, 0.08F);
                  int kind = this.world.field_214.nextDouble() < 0.76D ? DECAL_CHIP : DECAL_DROP;
                  int templateCount = kind == DECAL_CHIP ? CHIP_MASKS.length : DROP_MASKS.length;
                  if (this.tryPlaceFragment(face, wallBlockX, wallBlockY, wallBlockZ, u, v, scale, snapAngle(angle + randomFloat(this.world, -0.95F, 0.95F), 8),
                     (0.82F + alignment * 0.18F) * distanceWeight, footprintFor(kind, scale), kind, this.world.field_214.nextInt(templateCount))) {
                     placedAny = true;
                     float alpha = (0.82F + alignment * 0.18F) * distanceWeight;
                     this.spawnWallImpactCluster(face, wallBlockX, wallBlockY, wallBlockZ, u, v, scale, 0.78F * distanceWeight);
                     this.spawnSideFan(face, wallBlockX, wallBlockY, wallBlockZ, u, v, scale, 0.70F * distanceWeight, 3 + this.world.field_214.nextInt(2));
                     if (this.world.field_214.nextDouble() < 0.95D) {
                        this.spawnVerticalRun(face, wallBlockX, wallBlockY, wallBlockZ, u, v, scale, 0.72F * distanceWeight);
                     }

                     // Only splats at the support level may start a floor pool, with chance 0.55
                     // up to 0.75 by alignment; V is passed as 0 so spawnWallBasePool's
                     // near-bottom test passes.
                     if (wallBlockY == this.supportBlockY && this.world.field_214.nextDouble() < 0.55D + alignment * 0.20D) {
                        this.spawnWallBasePool(face, wallBlockX, wallBlockY, wallBlockZ, u, 0.0F, scale * 0.94F, alpha * 0.78F);
                     }
                  }
               }

               if (placedAny) {
                  break;
               }
            }
         }
      }
   }

   /**
    * Tries 2 to 4 smaller fragments around a wall hit, 48% to 72% of the parent scale, each
    * silently dropped when it overlaps.
    */
   private void spawnWallImpactCluster(int face, int blockX, int blockY, int blockZ, float localU, float localV, float parentScale, float alpha) {
      int attempts = 2 + this.world.field_214.nextInt(3);
      for(int i = 0; i < attempts; i++) {
         float scale = parentScale * randomFloat(this.world, 0.48F, 0.72F);
         int kind = this.world.field_214.nextFloat() < 0.68F ? DECAL_CHIP : DECAL_DROP;
         int templateCount = kind == DECAL_CHIP ? CHIP_MASKS.length : DROP_MASKS.length;
         this.tryPlaceFragment(face, blockX, blockY, blockZ,
            clampFloat(localU + randomFloat(this.world, -0.12F, 0.12F), 0.06F, 0.94F),
            clampFloat(localV + randomFloat(this.world, -0.08F, 0.10F), 0.12F, 0.98F),
            scale,
            snapAngle(randomFloat(this.world, 0.0F, ((float)Math.PI * 2F)), 8),
            alpha * randomFloat(this.world, 0.88F, 1.0F),
            footprintFor(kind, scale),
            kind,
            this.world.field_214.nextInt(templateCount));
      }
   }

   /**
    * One drop offset 0.10 to either side and 0.08 to 0.16 lower than the run point.
    */
   private void spawnRunBranch(int face, int blockX, int blockY, int blockZ, float localU, float localV, float parentScale, float alpha) {
      float sideOffset = this.world.field_214.nextBoolean() ? -0.10F : 0.10F;
      float branchU = clampFloat(localU + sideOffset + randomFloat(this.world, -0.03F, 0.03F), 0.08F, 0.92F);
      float branchV = clampFloat(localV - randomFloat(this.world, 0.08F, 0.16F), 0.08F, 0.94F);
      float scale = parentScale * randomFloat(this.world, 0.52F, 0.72F);
      this.tryPlaceFragment(face, blockX, blockY, blockZ, branchU, branchV, scale,
         snapAngle(randomFloat(this.world, 0.0F, ((float)Math.PI * 2F)), 8),
         alpha,
         footprintFor(DECAL_DROP, scale),
         DECAL_DROP,
         this.world.field_214.nextInt(DROP_MASKS.length));
   }

   /**
    * A chip just below the run end; the ±0.45 rad rotation snapped to 45° steps leaves only 0 or
    * ±45°.
    */
   private void spawnRunTerminalSmear(int face, int blockX, int blockY, int blockZ, float localU, float localV, float parentScale, float alpha) {
      float smearScale = parentScale * randomFloat(this.world, 0.72F, 0.98F);
      float smearV = clampFloat(localV - randomFloat(this.world, 0.10F, 0.16F), 0.08F, 0.90F);
      this.tryPlaceFragment(face, blockX, blockY, blockZ,
         clampFloat(localU + randomFloat(this.world, -0.08F, 0.08F), 0.08F, 0.92F),
         smearV,
         smearScale,
         snapAngle(randomFloat(this.world, -0.45F, 0.45F), 8),
         alpha,
         footprintFor(DECAL_CHIP, smearScale),
         DECAL_CHIP,
         this.world.field_214.nextInt(CHIP_MASKS.length));
   }

   /**
    * A main decal at the run end, then 1 or 2 drops 0.14 to 0.24 below it if it was placed.
    * Rotations of ±0.30 and ±0.18 rad are under half of a 45° step, so snapAngle rounds both to 0.
    */
   private void spawnRunTerminalBulb(int face, int blockX, int blockY, int blockZ, float localU, float localV, float parentScale, float alpha) {
      float bulbScale = parentScale * randomFloat(this.world, 0.90F, 1.18F);
      float bulbV = clampFloat(localV - randomFloat(this.world, 0.02F, 0.08F), 0.08F, 0.90F);
      if (!this.tryPlaceFragment(face, blockX, blockY, blockZ,
         clampFloat(localU + randomFloat(this.world, -0.05F, 0.05F), 0.08F, 0.92F),
         bulbV,
         bulbScale,
         snapAngle(randomFloat(this.world, -0.30F, 0.30F), 8),
         alpha,
         footprintFor(DECAL_MAIN, bulbScale),
         DECAL_MAIN,
         this.world.field_214.nextInt(MAIN_MASKS.length))) {
         return;
      }

      int drops = 1 + this.world.field_214.nextInt(2);
      for(int i = 0; i < drops; i++) {
         float dropScale = bulbScale * randomFloat(this.world, 0.28F, 0.42F);
         this.tryPlaceFragment(face, blockX, blockY, blockZ,
            clampFloat(localU + randomFloat(this.world, -0.08F, 0.08F), 0.08F, 0.92F),
            clampFloat(bulbV - randomFloat(this.world, 0.14F, 0.24F), 0.06F, 0.94F),
            dropScale,
            snapAngle(randomFloat(this.world, -0.18F, 0.18F), 8),
            alpha * randomFloat(this.world, 0.84F, 0.94F),
            footprintFor(DECAL_DROP, dropScale),
            DECAL_DROP,
            this.world.field_214.nextInt(DROP_MASKS.length));
      }
   }

   /**
    * Only for points within 0.26 of the face bottom. The floor block is the neighbour the face
    * looks onto, and its support, searched from one level below the wall block, must be exactly
    * one level down so the floor top is flush with the wall block's bottom.
    */
   private void spawnWallBasePool(int face, int blockX, int blockY, int blockZ, float localU, float localV, float parentScale, float alpha) {
      if (localV > 0.26F) {
         return;
      }

      int floorBlockX = blockX;
      int floorBlockZ = blockZ;
      if (face == FACE_EAST) {
         floorBlockX = blockX + 1;
      } else if (face == FACE_WEST) {
         floorBlockX = blockX - 1;
      } else if (face == FACE_NORTH) {
         floorBlockZ = blockZ - 1;
      } else if (face == FACE_SOUTH) {
         floorBlockZ = blockZ + 1;
      } else {
         // Plant plane faces have no floor neighbour, so no pool is made.
         return;
      }

      int floorSupportY = this.resolveSupportBlockY(floorBlockX, blockY - 1, floorBlockZ);
      if (floorSupportY + 1 != blockY || !this.canAttachTop(floorBlockX, floorSupportY, floorBlockZ)) {
         return;
      }

      // The pool sits against the floor block's edge that touches the wall, e.g. U near 0.08 for
      // an east face, since that floor lies at x+1. The wall's U becomes the floor's V for east
      // and west faces and the floor's U for north and south faces.
      float baseU;
      float baseV;
      if (face == FACE_EAST) {
         baseU = clampFloat(0.08F + randomFloat(this.world, -0.02F, 0.05F), 0.04F, 0.18F);
         baseV = clampFloat(localU + randomFloat(this.world, -0.08F, 0.08F), 0.08F, 0.92F);
      } else if (face == FACE_WEST) {
         baseU = clampFloat(0.92F + randomFloat(this.world, -0.05F, 0.02F), 0.82F, 0.96F);
         baseV = clampFloat(localU + randomFloat(this.world, -0.08F, 0.08F), 0.08F, 0.92F);
      } else if (face == FACE_NORTH) {
         baseU = clampFloat(localU + randomFloat(this.world, -0.08F, 0.08F), 0.08F, 0.92F);
         baseV = clampFloat(0.92F + randomFloat(this.world, -0.05F, 0.02F), 0.82F, 0.96F);
      } else {
         baseU = clampFloat(localU + randomFloat(this.world, -0.08F, 0.08F), 0.08F, 0.92F);
         baseV = clampFloat(0.08F + randomFloat(this.world, -0.02F, 0.05F), 0.04F, 0.18F);
      }

      float poolScale = parentScale * randomFloat(this.world, 0.86F, 1.18F);
      if (!this.tryPlaceFragment(FACE_UP, floorBlockX, floorSupportY, floorBlockZ, baseU, baseV, poolScale, snapAngle(randomFloat(this.world, 0.0F, ((float)Math.PI * 2F)), 12),
         alpha, footprintFor(DECAL_MAIN, poolScale), DECAL_MAIN, this.world.field_214.nextInt(MAIN_MASKS.length))) {
         return;
      }

      // After the main pool, 2 to 4 smaller chips or drops spread ±0.16 along the wall and drift
      // 0.02 to 0.11 away from it, then the runoff spreads farther.
      int extraPools = 2 + this.world.field_214.nextInt(3);
      for(int i = 0; i < extraPools; i++) {
         float spreadAlongWall = randomFloat(this.world, -0.16F, 0.16F);
         float driftFromWall = randomFloat(this.world, 0.02F, 0.11F);
         float extraU = baseU;
         float extraV = baseV;
         if (face == FACE_EAST || face == FACE_WEST) {
            extraV = clampFloat(baseV + spreadAlongWall, 0.08F, 0.92F);
            extraU = face == FACE_EAST
               ? clampFloat(baseU + driftFromWall, 0.05F, 0.28F)
               : clampFloat(baseU - driftFromWall, 0.72F, 0.95F);
         } else {
            extraU = clampFloat(baseU + spreadAlongWall, 0.08F, 0.92F);
            extraV = face == FACE_NORTH
               ? clampFloat(baseV - driftFromWall, 0.72F, 0.95F)
               : clampFloat(baseV + driftFromWall, 0.05F, 0.28F);
         }

         float extraScale = poolScale * randomFloat(this.world, 0.42F, 0.70F);
         int kind = this.world.field_214.nextFloat() < 0.70F ? DECAL_CHIP : DECAL_DROP;
         int templateCount = kind == DECAL_CHIP ? CHIP_MASKS.length : DROP_MASKS.length;
         this.tryPlaceFragment(FACE_UP, floorBlockX, floorSupportY, floorBlockZ, extraU, extraV, extraScale,
            snapAngle(randomFloat(this.world, 0.0F, ((float)Math.PI * 2F)), 12),
            alpha * randomFloat(this.world, 0.82F, 0.94F),
            footprintFor(kind, extraScale),
            kind,
            this.world.field_214.nextInt(templateCount));
      }

      this.spawnWallBaseRunoff(face, floorBlockX, floorSupportY, floorBlockZ, baseU, baseV, poolScale, alpha * 0.76F);
   }

   /**
    * Places 2 to 4 fragments 0.04 to 0.20 from the pool and ±0.22 along the wall, kept within the
    * wall-side part of the floor block; the first is always a chip, the rest 55% chips.
    */
   private void spawnWallBaseRunoff(int face, int blockX, int blockY, int blockZ, float baseU, float baseV, float poolScale, float alpha) {
      int runoffCount = 2 + this.world.field_214.nextInt(3);
      for(int i = 0; i < runoffCount; i++) {
         float alongWall = randomFloat(this.world, -0.22F, 0.22F);
         float fromWall = randomFloat(this.world, 0.04F, 0.20F);
         float runoffU = baseU;
         float runoffV = baseV;
         if (face == FACE_EAST || face == FACE_WEST) {
            runoffV = clampFloat(baseV + alongWall, 0.08F, 0.92F);
            runoffU = face == FACE_EAST
               ? clampFloat(baseU + fromWall, 0.06F, 0.42F)
               : clampFloat(baseU - fromWall, 0.58F, 0.94F);
         } else {
            runoffU = clampFloat(baseU + alongWall, 0.08F, 0.92F);
            runoffV = face == FACE_NORTH
               ? clampFloat(baseV - fromWall, 0.58F, 0.94F)
               : clampFloat(baseV + fromWall, 0.06F, 0.42F);
         }

         float runoffScale = poolScale * randomFloat(this.world, 0.26F, 0.50F);
         int kind = i == 0 || this.world.field_214.nextFloat() < 0.55F ? DECAL_CHIP : DECAL_DROP;
         int templateCount = kind == DECAL_CHIP ? CHIP_MASKS.length : DROP_MASKS.length;
         this.tryPlaceFragment(FACE_UP, blockX, blockY, blockZ, runoffU, runoffV, runoffScale,
            snapAngle(randomFloat(this.world, 0.0F, ((float)Math.PI * 2F)), 12),
            alpha * randomFloat(this.world, 0.82F, 0.96F),
            footprintFor(kind, runoffScale),
            kind,
            this.world.field_214.nextInt(templateCount));
      }
   }

   /**
    * Scatters count fragments within ±0.20 U and ±0.18 V of a wall hit; those at or below scale
    * 0.075 are always drops.
    */
   private void spawnSideFan(int face, int blockX, int blockY, int blockZ, float localU, float localV, float parentScale, float alpha, int count) {
      for(int attempt = 0; attempt < count; attempt++) {
         float scale = parentScale * randomFloat(this.world, 0.42F, 0.66F);
         int kind = scale > 0.075F && this.world.field_214.nextFloat() < 0.72F ? DECAL_CHIP : DECAL_DROP;
         int templateCount = kind == DECAL_CHIP ? CHIP_MASKS.length : DROP_MASKS.length;
         this.tryPlaceFragment(face, blockX, blockY, blockZ,
            clampFloat(localU + randomFloat(this.world, -0.20F, 0.20F), 0.06F, 0.94F),
            clampFloat(localV + randomFloat(this.world, -0.18F, 0.18F), 0.12F, 0.98F),
            scale,
            snapAngle(randomFloat(this.world, 0.0F, ((float)Math.PI * 2F)), 8),
            alpha * randomFloat(this.world, 0.88F, 1.0F),
            footprintFor(kind, scale),
            kind,
            this.world.field_214.nextInt(templateCount));
      }
   }

   /**
    * The single writer of fragment slots. It refuses when full or when overlapsExisting finds a
    * conflict, otherwise fills the next index, draws a variant, and grows clusterRadius to the 3D
    * distance from the center to this fragment plus its footprint, so wall runs and plant wraps
    * widen the merge radius too.
    */
   private boolean tryPlaceFragment(int face, int blockX, int blockY, int blockZ, float localU, float localV, float scale, float rotation, float alpha, float footprint, int kind, int template) {
      if (this.fragmentCount >= MAX_FRAGMENTS) {
         return false;
      }

      if (this.overlapsExisting(face, blockX, blockY, blockZ, localU, localV, footprint)) {
         return false;
      }

      int index = this.fragmentCount++;
      this.fragmentFace[index] = face;
      this.fragmentBlockX[index] = blockX;
      this.fragmentBlockY[index] = blockY;
      this.fragmentBlockZ[index] = blockZ;
      this.fragmentKind[index] = kind;
      this.fragmentTemplate[index] = template;
      this.fragmentVariant[index] = this.createVariant(kind);
      this.fragmentU[index] = localU;
      this.fragmentV[index] = localV;
      this.fragmentScale[index] = scale;
      this.fragmentRotation[index] = rotation;
      this.fragmentAlpha[index] = alpha;
      this.fragmentFootprint[index] = footprint;
      double[] center = this.computeWorldCenter(face, blockX, blockY, blockZ, localU, localV);
      double dx = center[0] - this.x;
      double dy = center[1] - this.y;
      double dz = center[2] - this.z;
      this.clusterRadius = Math.max(this.clusterRadius, (float)Math.sqrt(dx * dx + dy * dy + dz * dz) + footprint);
      return true;
   }

   /**
    * Only fragments on the same face of the same block are compared; their local UV centers must
    * be at least both footprints plus 0.012 apart, e.g. footprints 0.10 and 0.05 need 0.162.
    * Fragments on neighbouring blocks never conflict, even where their masks overlap on screen.
    */
   private boolean overlapsExisting(int face, int blockX, int blockY, int blockZ, float localU, float localV, float footprint) {
      for(int i = 0; i < this.fragmentCount; i++) {
         if (this.fragmentFace[i] != face || this.fragmentBlockX[i] != blockX || this.fragmentBlockY[i] != blockY || this.fragmentBlockZ[i] != blockZ) {
            continue;
         }

         float du = localU - this.fragmentU[i];
         float dv = localV - this.fragmentV[i];
         float minDistance = this.fragmentFootprint[i] + footprint + 0.012F;
         if (du * du + dv * dv < minDistance * minDistance) {
            return true;
         }
      }

      return false;
   }

   /**
    * Dryness ramps from 0 at life 0.12 to 1 at life 0.76, e.g. life 0.44 gives dry 0.5. Drying
    * lowers red and blue, adds up to 0.028 green and lowers alpha, from factor 1.00 wet to 0.84
    * dry, all on top of the end fade.
    */
   private void renderFragment(int index, double cameraX, double cameraY, double cameraZ, float shade, float fade, float life, int terrainTextureId) {
      int kind = this.fragmentKind[index];
      int[] mask = getMask(kind, this.fragmentTemplate[index]);
      int maskSize = getMaskSize(kind);
      int variant = this.fragmentVariant[index];
      float dry = clampFloat((life - 0.12F) / 0.64F, 0.0F, 1.0F);
      float wet = 1.0F - dry;
      float red = clampColor(this.baseRed * shade * (0.94F + wet * 0.08F - dry * 0.12F));
      float green = clampColor(this.baseGreen * shade * (0.85F + wet * 0.12F) + dry * 0.028F);
      float blue = clampColor(this.baseBlue * shade * (0.80F + wet * 0.10F - dry * 0.20F));
      float alpha = this.fragmentAlpha[index] * fade * (0.92F + wet * 0.08F - dry * 0.08F);
      double[] center = this.computeWorldCenter(this.fragmentFace[index], this.fragmentBlockX[index], this.fragmentBlockY[index], this.fragmentBlockZ[index],
         this.fragmentU[index], this.fragmentV[index]);
      float renderX = (float)(center[0] - cameraX);
      float renderY = (float)(center[1] - cameraY);
      float renderZ = (float)(center[2] - cameraZ);
      // Plant-plane fragments whose block still passes isBloodCoverPlant take the textured path;
      // the plant test runs every frame.
      if (this.isTexturedPlantFragment(index)) {
         this.renderTexturedPlantMask(renderX, renderY, renderZ, mask, maskSize, this.fragmentScale[index], this.fragmentRotation[index],
            red, green, blue, alpha, variant, kind, this.fragmentBlockX[index], this.fragmentBlockY[index], this.fragmentBlockZ[index],
            this.fragmentFace[index], this.fragmentU[index], this.fragmentV[index], terrainTextureId);
      } else {
         this.renderMask(this.fragmentFace[index], renderX, renderY, renderZ, mask, maskSize, this.fragmentScale[index], this.fragmentRotation[index],
            red, green, blue, alpha, variant, kind, this.fragmentBlockX[index], this.fragmentBlockY[index], this.fragmentBlockZ[index],
            this.fragmentU[index], this.fragmentV[index]);
         // Main decals get a second pass at 72% scale and 55% alpha with darker green and blue,
         // drawn over the first to form a denser core.
         if (kind == DECAL_MAIN) {
            this.renderMask(this.fragmentFace[index], renderX, renderY, renderZ, mask, maskSize, this.fragmentScale[index] * 0.72F, this.fragmentRotation[index],
               clampColor(red * 0.93F), clampColor(green * 0.72F), clampColor(blue * 0.72F), alpha * 0.55F, variant, kind,
               this.fragmentBlockX[index], this.fragmentBlockY[index], this.fragmentBlockZ[index], this.fragmentU[index], this.fragmentV[index]);
         }
      }
   }

   /**
    * Each filled mask cell becomes its own four-vertex quad, scale/size wide, with the grid
    * centered on the fragment and rotated about it; e.g. a main decal at scale 0.4 has 0.04 cells
    * and a half-width of 0.2. All cells go between one method_1695 and one method_1685 call, with
    * the colour given once.
    */
   private void renderMask(int face, float centerX, float centerY, float centerZ, int[] rows, int size, float scale, float rotation, float red, float green, float blue, float alpha, int variant, int kind, int blockX, int blockY, int blockZ, float baseU, float baseV) {
      float cellSize = scale / size;
      float half = scale * 0.5F;
      float cosRotation = (float)Math.cos(rotation);
      float sinRotation = (float)Math.sin(rotation);
      class_67 tessellator = class_67.field_2054;
      tessellator.method_1695();
      tessellator.method_1690(red, green, blue, alpha);

      for(int row = 0; row < size; row++) {
         for(int column = 0; column < size; column++) {
            if (!isFilled(rows, size, row, column, variant, kind)) {
               continue;
            }

            float minU = column * cellSize - half;
            float maxU = minU + cellSize;
            float minV = row * cellSize - half;
            float maxV = minV + cellSize;
            float centerLocalU = (minU + maxU) * 0.5F;
            float centerLocalV = (minV + maxV) * 0.5F;
            float rotatedCenterU = cosRotation * centerLocalU - sinRotation * centerLocalV;
            float rotatedCenterV = sinRotation * centerLocalU + cosRotation * centerLocalV;
            float faceU = baseU + rotatedCenterU;
            float faceV = baseV + rotatedCenterV;
            // Clipping tests the rotated cell center in face coordinates, so each cell is kept or
            // dropped whole.
            if (shouldClipTopCell(face, blockX, blockY, blockZ, faceU, faceV)) {
               continue;
            }

            this.emitVertex(tessellator, face, centerX, centerY, centerZ, minU, minV, cosRotation, sinRotation);
            this.emitVertex(tessellator, face, centerX, centerY, centerZ, minU, maxV, cosRotation, sinRotation);
            this.emitVertex(tessellator, face, centerX, centerY, centerZ, maxU, maxV, cosRotation, sinRotation);
            this.emitVertex(tessellator, face, centerX, centerY, centerZ, maxU, minV, cosRotation, sinRotation);
         }
      }

      tessellator.method_1685();
   }

   /**
    * Draws the mask cells textured with the plant's own atlas tile so only the tile's opaque
    * pixels take the blood colour. Without a terrain texture, or for faces other than the two
    * plant planes, it falls back to renderMask; when the block id no longer maps to a class_17
    * entry, nothing is drawn.
    */
   private void renderTexturedPlantMask(float centerX, float centerY, float centerZ, int[] rows, int size, float scale, float rotation, float red, float green, float blue, float alpha, int variant, int kind, int blockX, int blockY, int blockZ, int face, float baseU, float baseV, int terrainTextureId) {
      if (terrainTextureId < 0 || face != FACE_CROSS_NS && face != FACE_CROSS_EW) {
         this.renderMask(face, centerX, centerY, centerZ, rows, size, scale, rotation, red, green, blue, alpha, variant, kind, blockX, blockY, blockZ, baseU, baseV);
         return;
      }

      int blockId = this.world.method_1776(blockX, blockY, blockZ);
      class_17 block = blockId > 0 && blockId < class_17.field_1937.length ? class_17.field_1937[blockId] : null;
      if (block == null) {
         return;
      }

      int meta = this.world.method_1778(blockX, blockY, blockZ);
      // Tile index from method_1627 with side 0 and the block's metadata; its low 4 bits give the
      // tile column and bits 4 to 7 the row on a 256-pixel atlas of 16-pixel tiles, e.g. index 39
      // gives U pixel 112 and V pixel 32.
      int texture = block.method_1627(0, meta);
      int textureU = (texture & 15) << 4;
      int textureV = texture & 240;
      double minTextureU = textureU / 256.0D;
      // 15.99 instead of 16 keeps sampling inside the tile so neighbouring tiles do not bleed in.
      double maxTextureU = (textureU + 15.99F) / 256.0D;
      double minTextureV = textureV / 256.0D;
      double maxTextureV = (textureV + 15.99F) / 256.0D;
      float cellSize = scale / size;
      float half = scale * 0.5F;
      float cosRotation = (float)Math.cos(rotation);
      float sinRotation = (float)Math.sin(rotation);

      GL11.glEnable(GL11.GL_TEXTURE_2D);
      GL11.glBindTexture(GL11.GL_TEXTURE_2D, terrainTextureId);
      GL11.glEnable(GL11.GL_ALPHA_TEST);
      // Alpha test above 0.55 discards the transparent parts of the plant tile, so blood appears
      // only where the plant is drawn.
      GL11.glAlphaFunc(GL11.GL_GREATER, 0.55F);
      GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
      // Negative polygon offset pulls the plant fragment toward the camera so it wins against the
      // plant's own faces in the same plane.
      GL11.glPolygonOffset(-1.0F, -1.0F);
      // Combine mode: colour comes from the vertex colour alone, and alpha is the texture's alpha
      // times the vertex alpha.
      GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL13.GL_COMBINE);
      GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL13.GL_COMBINE_RGB, GL11.GL_REPLACE);
      GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL13.GL_SOURCE0_RGB, GL13.GL_PRIMARY_COLOR);
      GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL13.GL_OPERAND0_RGB, GL11.GL_SRC_COLOR);
      GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL13.GL_COMBINE_ALPHA, GL11.GL_MODULATE);
      GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL13.GL_SOURCE0_ALPHA, GL11.GL_TEXTURE);
      GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL13.GL_OPERAND0_ALPHA, GL11.GL_SRC_ALPHA);
      GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL13.GL_SOURCE1_ALPHA, GL13.GL_PRIMARY_COLOR);
      GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL13.GL_OPERAND1_ALPHA, GL11.GL_SRC_ALPHA);

      class_67 tessellator = class_67.field_2054;
      tessellator.method_1695();
      tessellator.method_1690(red, green, blue, alpha);

      for(int row = 0; row < size; row++) {
         for(int column = 0; column < size; column++) {
            if (!isFilled(rows, size, row, column, variant, kind)) {
               continue;
            }

            float minU = column * cellSize - half;
            float maxU = minU + cellSize;
            float minV = row * cellSize - half;
            float maxV = minV + cellSize;
            this.emitTexturedGrassVertex(tessellator, face, centerX, centerY, centerZ, minU, minV, cosRotation, sinRotation, baseU, baseV, minTextureU, maxTextureU, minTextureV, maxTextureV);
            this.emitTexturedGrassVertex(tessellator, face, centerX, centerY, centerZ, minU, maxV, cosRotation, sinRotation, baseU, baseV, minTextureU, maxTextureU, minTextureV, maxTextureV);
            this.emitTexturedGrassVertex(tessellator, face, centerX, centerY, centerZ, maxU, maxV, cosRotation, sinRotation, baseU, baseV, minTextureU, maxTextureU, minTextureV, maxTextureV);
            this.emitTexturedGrassVertex(tessellator, face, centerX, centerY, centerZ, maxU, minV, cosRotation, sinRotation, baseU, baseV, minTextureU, maxTextureU, minTextureV, maxTextureV);
         }
      }

      tessellator.method_1685();
      // Resets the modes changed above for the following untextured fragments in the same frame;
      // glPopAttrib in render restores the rest.
      GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
      GL11.glDisable(GL11.GL_POLYGON_OFFSET_FILL);
      GL11.glDisable(GL11.GL_ALPHA_TEST);
      GL11.glDisable(GL11.GL_TEXTURE_2D);
   }

   /**
    * Texture coordinates come from the clamped face position: U maps 0.05..0.95 across the full
    * tile width and V is flipped because face V grows upward, e.g. faceU 0.5 samples the tile's
    * middle column. Only the texture lookup is clamped, not the vertex position.
    */
   private void emitTexturedGrassVertex(class_67 tessellator, int face, float centerX, float centerY, float centerZ, float localU, float localV, float cosRotation, float sinRotation, float baseU, float baseV, double minTextureU, double maxTextureU, double minTextureV, double maxTextureV) {
      float rotatedU = cosRotation * localU - sinRotation * localV;
      float rotatedV = sinRotation * localU + cosRotation * localV;
      float faceU = clampFloat(baseU + rotatedU, 0.0F, 1.0F);
      float faceV = clampFloat(baseV + rotatedV, 0.0F, 1.0F);
      double textureU = minTextureU + (maxTextureU - minTextureU) * clamp((faceU - 0.05F) / 0.90F, 0.0D, 1.0D);
      double textureV = minTextureV + (maxTextureV - minTextureV) * (1.0D - faceV);
      if (face == FACE_CROSS_NS) {
         tessellator.method_1688(centerX + rotatedU, centerY + rotatedV, centerZ, textureU, textureV);
      } else {
         tessellator.method_1688(centerX, centerY + rotatedV, centerZ + rotatedU, textureU, textureV);
      }
   }

   /**
    * Maps the rotated 2D offset onto the plane of the face: top faces use X and Z, north, south
    * and the Z-plane plant face use X and Y, and all remaining faces use Z and Y.
    */
   private void emitVertex(class_67 tessellator, int face, float centerX, float centerY, float centerZ, float localU, float localV, float cosRotation, float sinRotation) {
      float rotatedU = cosRotation * localU - sinRotation * localV;
      float rotatedV = sinRotation * localU + cosRotation * localV;
      if (face == FACE_UP) {
         tessellator.method_1687(centerX + rotatedU, centerY, centerZ + rotatedV);
      } else if (face == FACE_NORTH || face == FACE_SOUTH) {
         tessellator.method_1687(centerX + rotatedU, centerY + rotatedV, centerZ);
      } else if (face == FACE_CROSS_NS) {
         tessellator.method_1687(centerX + rotatedU, centerY + rotatedV, centerZ);
      } else if (face == FACE_CROSS_EW) {
         tessellator.method_1687(centerX, centerY + rotatedV, centerZ + rotatedU);
      } else {
         tessellator.method_1687(centerX, centerY + rotatedV, centerZ + rotatedU);
      }
   }

   /**
    * Top fragments sit at the block's real top height from getTopSurfaceY, so partial-height
    * blocks carry stains at their surface. Side faces sit FACE_EPSILON outside the block, and
    * plant planes follow the per-block jittered origin when the block passes isGroundCoverGrass.
    * The final branch handles the east face.
    */
   private double[] computeWorldCenter(int face, int blockX, int blockY, int blockZ, float localU, float localV) {
      double[] grassOrigin = this.getGrassRenderOrigin(blockX, blockY, blockZ);
      if (face == FACE_UP) {
         return new double[] { blockX + localU, this.getTopSurfaceY(blockX, blockY, blockZ) + FACE_EPSILON, blockZ + localV };
      } else if (face == FACE_NORTH) {
         return new double[] { blockX + localU, blockY + localV, blockZ - FACE_EPSILON };
      } else if (face == FACE_SOUTH) {
         return new double[] { blockX + localU, blockY + localV, blockZ + 1.0D + FACE_EPSILON };
      } else if (face == FACE_WEST) {
         return new double[] { blockX - FACE_EPSILON, blockY + localV, blockZ + localU };
      } else if (face == FACE_CROSS_NS) {
         if (grassOrigin != null) {
            return new double[] { grassOrigin[0] + localU, grassOrigin[1] + localV, grassOrigin[2] + 0.5D };
         }
         return new double[] { blockX + localU, blockY + localV, blockZ + 0.5D };
      } else if (face == FACE_CROSS_EW) {
         if (grassOrigin != null) {
            return new double[] { grassOrigin[0] + 0.5D, grassOrigin[1] + localV, grassOrigin[2] + localU };
         }
         return new double[] { blockX + 0.5D, blockY + localV, blockZ + localU };
      } else {
         return new double[] { blockX + 1.0D + FACE_EPSILON, blockY + localV, blockZ + localU };
      }
   }

   /**
    * Checked per frame; once the plant block changes, the fragment is drawn as a plain mask on the
    * same plane.
    */
   private boolean isTexturedPlantFragment(int index) {
      int face = this.fragmentFace[index];
      return (face == FACE_CROSS_NS || face == FACE_CROSS_EW)
         && this.isBloodCoverPlant(this.fragmentBlockX[index], this.fragmentBlockY[index], this.fragmentBlockZ[index]);
   }

   /**
    * Looks the terrain atlas up through the Fabric game instance; -1 when the instance is not a
    * Minecraft client or its field_2814 is null, otherwise the id method_1100 returns for
    * "/terrain.png".
    */
   private int resolveTerrainTextureId() {
      Object gameInstance = FabricLoader.getInstance().getGameInstance();
      if (!(gameInstance instanceof Minecraft)) {
         return -1;
      }

      Minecraft client = (Minecraft)gameInstance;
      if (client.field_2814 == null) {
         return -1;
      }

      return client.field_2814.method_1100("/terrain.png");
   }

   /**
    * Only for blocks passing isGroundCoverGrass, otherwise null so callers use the plain block
    * grid. A coordinate hash supplies three 4-bit values from bits 16, 20 and 24, giving an X and
    * Z offset in ±0.25 and a Y offset in -0.2..0; e.g. a nibble of 15 gives X +0.25.
    */
   private double[] getGrassRenderOrigin(int blockX, int blockY, int blockZ) {
      if (!this.isGroundCoverGrass(blockX, blockY, blockZ)) {
         return null;
      }

      long noise = blockX * 3129871L ^ blockZ * 116129781L ^ blockY;
      noise = noise * noise * 42317861L + noise * 11L;
      double originX = blockX + (((noise >> 16) & 15L) / 15.0D - 0.5D) * 0.5D;
      double originY = blockY + (((noise >> 20) & 15L) / 15.0D - 1.0D) * 0.2D;
      double originZ = blockZ + (((noise >> 24) & 15L) / 15.0D - 0.5D) * 0.5D;
      return new double[] { originX, originY, originZ };
   }

   /**
    * A top stain needs a suitable block and a block above that is neither a top-stainable block
    * nor one with any full side.
    */
   private boolean canAttachTop(int blockX, int blockY, int blockZ) {
      return this.isTopStainSurface(blockX, blockY, blockZ) && this.isFaceExposed(blockX, blockY, blockZ, FACE_UP);
   }

   /**
    * A side stain needs a full-height flush side on this block and a neighbour on that side that
    * does not count as solid.
    */
   private boolean canAttachSide(int blockX, int blockY, int blockZ, int face) {
      return this.isSideStainSurface(blockX, blockY, blockZ, face) && this.isFaceExposed(blockX, blockY, blockZ, face);
   }

   /**
    * Face codes outside 1 to 5 leave the neighbour equal to the block itself.
    */
   private boolean isFaceExposed(int blockX, int blockY, int blockZ, int face) {
      int neighborX = blockX;
      int neighborY = blockY;
      int neighborZ = blockZ;
      if (face == FACE_UP) {
         neighborY = blockY + 1;
      } else if (face == FACE_NORTH) {
         neighborZ = blockZ - 1;
      } else if (face == FACE_SOUTH) {
         neighborZ = blockZ + 1;
      } else if (face == FACE_WEST) {
         neighborX = blockX - 1;
      } else if (face == FACE_EAST) {
         neighborX = blockX + 1;
      }

      return !this.isSolidRenderableBlock(neighborX, neighborY, neighborZ);
   }

   /**
    * Counts a block as solid when it would take a top stain or has any stainable side; this is
    * also the stop test in resolveSupportBlockY.
    */
   private boolean isSolidRenderableBlock(int blockX, int blockY, int blockZ) {
      return this.isTopStainSurface(blockX, blockY, blockZ) || this.hasBlockingSideSurface(blockX, blockY, blockZ);
   }

   /**
    * class_17.field_1867 always qualifies and the isNarrowOrTallSpecialSurface blocks never do.
    * Any other block's shape from method_1624 must reach no higher than blockY+1.001 in field_133,
    * the value getTopSurfaceY uses as the top, and span at least 0.98 in both field_132−field_129
    * and field_134−field_131.
    */
   private boolean isTopStainSurface(int blockX, int blockY, int blockZ) {
      class_17 block = this.getSurfaceBlock(blockX, blockY, blockZ);
      if (block == null) {
         return false;
      } else if (block == class_17.field_1867) {
         return true;
      } else if (this.isNarrowOrTallSpecialSurface(block)) {
         return false;
      } else {
         class_25 shape = block.method_1624(this.world, blockX, blockY, blockZ);
         if (shape != null && shape.field_133 <= blockY + 1.001D) {
            return shape.field_132 - shape.field_129 >= 0.98D && shape.field_134 - shape.field_131 >= 0.98D;
         }
         return false;
      }
   }

   /**
    * Shallow top-only and special blocks are excluded. The shape's height clipped to the block
    * must be at least 0.98, and the requested face must lie within 0.01 of the block boundary
    * while spanning at least 0.98 along it, e.g. for the north face field_131 must equal blockZ.
    */
   private boolean isSideStainSurface(int blockX, int blockY, int blockZ, int face) {
      class_17 block = this.getSurfaceBlock(blockX, blockY, blockZ);
      if (block != null && !this.isShallowTopOnlySurface(block) && !this.isNarrowOrTallSpecialSurface(block)) {
         class_25 shape = block.method_1624(this.world, blockX, blockY, blockZ);
         if (shape == null) {
            return false;
         } else {
            double height = Math.min(shape.field_133, blockY + 1.0D) - Math.max(shape.field_130, blockY);
            if (height < 0.98D) {
               return false;
            } else if (face == FACE_NORTH) {
               return Math.abs(shape.field_131 - blockZ) < 0.01D && shape.field_132 - shape.field_129 >= 0.98D;
            } else if (face == FACE_SOUTH) {
               return Math.abs(shape.field_134 - (blockZ + 1.0D)) < 0.01D && shape.field_132 - shape.field_129 >= 0.98D;
            } else if (face == FACE_WEST) {
               return Math.abs(shape.field_129 - blockX) < 0.01D && shape.field_134 - shape.field_131 >= 0.98D;
            } else if (face == FACE_EAST) {
               return Math.abs(shape.field_132 - (blockX + 1.0D)) < 0.01D && shape.field_134 - shape.field_131 >= 0.98D;
            } else {
               return false;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * True when any of the four horizontal faces would take a side stain; it does not check
    * exposure.
    */
   private boolean hasBlockingSideSurface(int blockX, int blockY, int blockZ) {
      return this.isSideStainSurface(blockX, blockY, blockZ, FACE_NORTH)
         || this.isSideStainSurface(blockX, blockY, blockZ, FACE_SOUTH)
         || this.isSideStainSurface(blockX, blockY, blockZ, FACE_WEST)
         || this.isSideStainSurface(blockX, blockY, blockZ, FACE_EAST);
   }

   /**
    * Returns null below Y 0, for id 0 or ids outside class_17.field_1937, for empty entries, and
    * for blocks failing the field_1900.method_893() or method_1576() checks, so every surface test
    * rejects those blocks.
    */
   private class_17 getSurfaceBlock(int blockX, int blockY, int blockZ) {
      if (this.world != null && blockY >= 0) {
         int blockId = this.world.method_1776(blockX, blockY, blockZ);
         if (blockId > 0 && blockId < class_17.field_1937.length) {
            class_17 block = class_17.field_1937[blockId];
            if (block != null && block.field_1900 != null && !block.field_1900.method_893() && block.method_1576()) {
               return block;
            }
         }

         return null;
      }

      return null;
   }

   private boolean isShallowTopOnlySurface(int blockX, int blockY, int blockZ) {
      class_17 block = this.getSurfaceBlock(blockX, blockY, blockZ);
      return this.isShallowTopOnlySurface(block);
   }

   /**
    * These two blocks accept top stains here but never side stains, and spawnTopOverhangFragments
    * makes no spills from them.
    */
   private boolean isShallowTopOnlySurface(class_17 block) {
      return block == class_17.field_1867 || block == class_17.field_1913;
   }

   /**
    * These three blocks are rejected for both top and side stains.
    */
   private boolean isNarrowOrTallSpecialSurface(class_17 block) {
      return block == class_17.field_1902 || block == class_17.field_1853 || block == class_17.field_1860;
   }

   /**
    * Scans a square of side 2r+1 one level above the support, with r = max(1,
    * ceil(clusterRadius+1)); e.g. radius 0.65 gives r 2, a 5×5 area. Plants within
    * clusterRadius+0.65 of the center are wrapped with chance 0.72, 0.86 or 0.96 by how many cover
    * plants share their 3×3 area, the plant itself included.
    */
   private void spawnPlantCovers(float size, float angle) {
      int centerBlockX = class_189.method_645(this.x);
      int centerBlockZ = class_189.method_645(this.z);
      int plantY = this.supportBlockY + 1;
      int searchRadius = Math.max(1, (int)Math.ceil(this.clusterRadius + 1.0F));

      for(int blockX = centerBlockX - searchRadius; blockX <= centerBlockX + searchRadius; blockX++) {
         for(int blockZ = centerBlockZ - searchRadius; blockZ <= centerBlockZ + searchRadius; blockZ++) {
            if (!this.isBloodCoverPlant(blockX, plantY, blockZ)) {
               continue;
            }

            double dx = (blockX + 0.5D) - this.x;
            double dz = (blockZ + 0.5D) - this.z;
            if (dx * dx + dz * dz > (this.clusterRadius + 0.65F) * (this.clusterRadius + 0.65F)) {
               continue;
            }

            int nearbyPlants = this.countNearbyBloodCoverPlants(blockX, plantY, blockZ);
            double coverChance = nearbyPlants >= 4 ? 0.96D : (nearbyPlants >= 2 ? 0.86D : 0.72D);
            if (this.world.field_214.nextDouble() > coverChance) {
               continue;
            }

            boolean tallGrass = this.isGroundCoverGrass(blockX, plantY, blockZ);
            // Blocks passing isGroundCoverGrass get 3 to 5 wraps, or 5 to 7 in dense patches,
            // while other cover plants get 1 or 2.
            int wrapCount = tallGrass
               ? (nearbyPlants >= 4 ? 5 + this.world.field_214.nextInt(3) : 3 + this.world.field_214.nextInt(3))
               : 1 + this.world.field_214.nextInt(2);
            float centerBias = tallGrass
               ? clampFloat(0.50F + randomFloat(this.world, -0.05F, 0.05F), 0.38F, 0.62F)
               : clampFloat(0.50F + randomFloat(this.world, -0.02F, 0.02F), 0.46F, 0.54F);

            for(int wrap = 0; wrap < wrapCount; wrap++) {
               // Multiple wraps spread evenly from bottom to top, e.g. 3 wraps give bands 0, 0.5
               // and 1, which for grass give V about 0.14, 0.44 and 0.74 before jitter.
               float heightBand = wrapCount <= 1 ? (tallGrass ? 0.46F : randomFloat(this.world, 0.55F, 0.82F)) : (float)wrap / (wrapCount - 1);
               float scale = tallGrass
                  ? 0.10F + size * 0.034F + randomFloat(this.world, 0.0F, 0.03F)
                  : 0.05F + size * 0.012F + randomFloat(this.world, 0.0F, 0.015F);
               float localU = tallGrass
                  ? clampFloat(centerBias + randomFloat(this.world, -0.06F, 0.06F), 0.30F, 0.70F)
                  : clampFloat(centerBias + randomFloat(this.world, -0.015F, 0.015F), 0.46F, 0.54F);
               float localV = tallGrass
                  ? clampFloat(0.14F + heightBand * 0.60F + randomFloat(this.world, -0.07F, 0.09F), 0.08F, 0.90F)
                  : clampFloat(0.18F + heightBand * 0.55F + randomFloat(this.world, -0.04F, 0.04F), 0.18F, 0.88F);
               int kind = tallGrass || this.world.field_214.nextDouble() < 0.35D ? DECAL_CHIP : DECAL_DROP;
               int templateCount = kind == DECAL_CHIP ? CHIP_MASKS.length : DROP_MASKS.length;
               // Shrinking the footprint, to 72% or 42%, lets several wraps share the narrow plant
               // plane before overlapsExisting starts rejecting them.
               float footprint = footprintFor(kind, scale) * (tallGrass ? 0.72F : 0.42F);
               // e.g. a grass block with 4 nearby cover plants gets 0.82+0.10=0.92 on its first
               // wrap, minus 0.03 per later wrap.
               float alpha = (tallGrass ? 0.82F : 0.70F) + nearbyPlants * 0.025F - wrap * 0.03F;
               // Each wrap places one fragment on each of the two crossed planes, the second with
               // its own jitter and 94% alpha.
               this.placePlantWrap(FACE_CROSS_NS, blockX, plantY, blockZ, localU, localV, scale, angle, alpha, footprint, kind, templateCount);
               this.placePlantWrap(FACE_CROSS_EW, blockX, plantY, blockZ,
                  tallGrass
                     ? clampFloat(centerBias + randomFloat(this.world, -0.06F, 0.06F), 0.30F, 0.70F)
                     : clampFloat(centerBias + randomFloat(this.world, -0.015F, 0.015F), 0.46F, 0.54F),
                  tallGrass
                     ? clampFloat(localV + randomFloat(this.world, -0.05F, 0.05F), 0.08F, 0.92F)
                     : clampFloat(localV + randomFloat(this.world, -0.03F, 0.03F), 0.18F, 0.90F),
                  scale * randomFloat(this.world, tallGrass ? 0.94F : 0.85F, tallGrass ? 1.08F : 0.95F),
                  angle,
                  alpha * 0.94F,
                  footprint,
                  kind,
                  templateCount);
            }
         }
      }
   }

   /**
    * Places one wrap and, only if it lands, adds drips slightly higher on the same plane: grass
    * gets 1 or 2 with 80% chance, other plants one with 35% chance, each with a further reduced
    * footprint.
    */
   private void placePlantWrap(int face, int blockX, int blockY, int blockZ, float localU, float localV, float scale, float angle, float alpha, float footprint, int kind, int templateCount) {
      if (!this.tryPlaceFragment(face, blockX, blockY, blockZ, localU, localV, scale,
         snapAngle(angle + randomFloat(this.world, -0.45F, 0.45F), 8), alpha, footprint,
         kind, this.world.field_214.nextInt(templateCount))) {
         return;
      }

      boolean tallGrass = this.isGroundCoverGrass(blockX, blockY, blockZ);
      int extraDrops = tallGrass
         ? (this.world.field_214.nextFloat() < 0.80F ? 1 + this.world.field_214.nextInt(2) : 0)
         : (this.world.field_214.nextFloat() < 0.35F ? 1 : 0);

      for(int i = 0; i < extraDrops; i++) {
         float dripScale = scale * randomFloat(this.world, 0.60F, 0.86F);
         this.tryPlaceFragment(face, blockX, blockY, blockZ,
            tallGrass
               ? clampFloat(localU + randomFloat(this.world, -0.04F, 0.04F), 0.30F, 0.70F)
               : clampFloat(localU + randomFloat(this.world, -0.015F, 0.015F), 0.46F, 0.54F),
            tallGrass
               ? clampFloat(localV + 0.06F + i * 0.05F + randomFloat(this.world, 0.0F, 0.08F), 0.14F, 0.96F)
               : clampFloat(localV + 0.04F + randomFloat(this.world, 0.0F, 0.04F), 0.22F, 0.90F),
            dripScale,
            snapAngle(angle + randomFloat(this.world, -0.35F, 0.35F), 8),
            alpha * (0.78F - i * 0.08F),
            footprintFor(DECAL_DROP, dripScale) * (tallGrass ? 0.58F : 0.34F),
            DECAL_DROP,
            this.world.field_214.nextInt(DROP_MASKS.length));
      }
   }

   /**
    * Runs per cell every frame, so stains react to world changes. A top-face cell beyond a block
    * edge is hidden when that neighbour cannot take a top stain; any cell is also hidden when the
    * sampled block one level up passes isGroundCoverGrass, lies within √0.58≈0.76 of such a
    * block's center, or has two or more of them in its 3×3 area.
    */
   private boolean shouldClipTopCell(int face, int blockX, int blockY, int blockZ, float faceU, float faceV) {
      if (face != FACE_UP) {
         return false;
      }

      int sampleBlockX = blockX;
      int sampleBlockZ = blockZ;
      if (faceU < 0.0F) {
         sampleBlockX = blockX - 1;
      } else if (faceU > 1.0F) {
         sampleBlockX = blockX + 1;
      }

      if (faceV < 0.0F) {
         sampleBlockZ = blockZ - 1;
      } else if (faceV > 1.0F) {
         sampleBlockZ = blockZ + 1;
      }

      if (faceU < 0.0F && !this.canAttachTop(blockX - 1, blockY, blockZ)) {
         return true;
      } else if (faceU > 1.0F && !this.canAttachTop(blockX + 1, blockY, blockZ)) {
         return true;
      } else if (faceV < 0.0F && !this.canAttachTop(blockX, blockY, blockZ - 1)) {
         return true;
      } else if (faceV > 1.0F && !this.canAttachTop(blockX, blockY, blockZ + 1)) {
         return true;
      } else if (this.isGroundCoverGrass(sampleBlockX, blockY + 1, sampleBlockZ)) {
         return true;
      } else {
         double sampleWorldX = blockX + faceU;
         double sampleWorldZ = blockZ + faceV;
         if (this.isOccludedByNearbyGrass(sampleWorldX, sampleWorldZ, blockY + 1)) {
            return true;
         } else {
            return this.countNearbyGroundCoverGrass(sampleBlockX, blockY + 1, sampleBlockZ) >= 2;
         }
      }
   }

   /**
    * Scans downward from blockY, at most SPLATTER_GROUND_SEARCH_BLOCKS further and not below 0,
    * returning the first solid block; if none, it returns the lowest level scanned, e.g. start 5
    * with a search of 3 checks 5 to 2 and returns 2. A negative start is returned unchanged.
    */
   private int resolveSupportBlockY(int blockX, int blockY, int blockZ) {
      int resolvedY = blockY;

      for(int candidateY = blockY; candidateY >= Math.max(0, blockY - BloodParticlesConfig.SPLATTER_GROUND_SEARCH_BLOCKS); candidateY--) {
         if (this.isSolidRenderableBlock(blockX, candidateY, blockZ)) {
            return candidateY;
         }

         resolvedY = candidateY;
      }

      return resolvedY;
   }

   /**
    * The same support search and surface height as the constructor, applied to an arbitrary impact
    * point for canMerge and merge.
    */
   private double resolveImpactSurfaceY(double x, double y, double z) {
      int blockX = class_189.method_645(x);
      int blockZ = class_189.method_645(z);
      int blockY = this.resolveSupportBlockY(blockX, class_189.method_645(y - 0.01D), blockZ);
      return this.getTopSurfaceY(blockX, blockY, blockZ) + BloodParticlesConfig.SPLATTER_SURFACE_OFFSET;
   }

   /**
    * class_17.field_1867 takes its height from the low 3 metadata bits as (meta+1)/8, e.g. meta 3
    * gives 0.5 above blockY. Other blocks use their shape's field_133 or a full block when there
    * is no shape, and empty or unknown ids give blockY+1.
    */
   private double getTopSurfaceY(int blockX, int blockY, int blockZ) {
      if (this.world != null && blockY >= 0) {
         int blockId = this.world.method_1776(blockX, blockY, blockZ);
         if (blockId > 0 && blockId < class_17.field_1937.length) {
            class_17 block = class_17.field_1937[blockId];
            if (block == class_17.field_1867) {
               int meta = this.world.method_1778(blockX, blockY, blockZ) & 7;
               return blockY + (meta + 1) / 8.0D;
            } else if (block != null) {
               class_25 shape = block.method_1624(this.world, blockX, blockY, blockZ);
               if (shape != null) {
                  return shape.field_133;
               }
               return blockY + 1.0D;
            }
            return blockY + 1.0D;
         }
         return blockY + 1.0D;
      }

      return blockY + 1.0D;
   }

   private boolean isOccludedByNearbyPlant(double sampleWorldX, double sampleWorldZ, int plantY) {
      int centerBlockX = class_189.method_645(sampleWorldX);
      int centerBlockZ = class_189.method_645(sampleWorldZ);

      for(int blockX = centerBlockX - 1; blockX <= centerBlockX + 1; blockX++) {
         for(int blockZ = centerBlockZ - 1; blockZ <= centerBlockZ + 1; blockZ++) {
            if (!this.isBloodCoverPlant(blockX, plantY, blockZ)) {
               continue;
            }

            double dx = (blockX + 0.5D) - sampleWorldX;
            double dz = (blockZ + 0.5D) - sampleWorldZ;
            if (dx * dx + dz * dz <= 0.34D) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * True when any block passing isGroundCoverGrass in the 3×3 around the sample has its center
    * within √0.58≈0.76 blocks of the sample point.
    */
   private boolean isOccludedByNearbyGrass(double sampleWorldX, double sampleWorldZ, int plantY) {
      int centerBlockX = class_189.method_645(sampleWorldX);
      int centerBlockZ = class_189.method_645(sampleWorldZ);

      for(int blockX = centerBlockX - 1; blockX <= centerBlockX + 1; blockX++) {
         for(int blockZ = centerBlockZ - 1; blockZ <= centerBlockZ + 1; blockZ++) {
            if (!this.isGroundCoverGrass(blockX, plantY, blockZ)) {
               continue;
            }

            double dx = (blockX + 0.5D) - sampleWorldX;
            double dz = (blockZ + 0.5D) - sampleWorldZ;
            if (dx * dx + dz * dz <= 0.58D) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Counts the 3×3 area including the center block itself.
    */
   private int countNearbyGroundCoverGrass(int centerBlockX, int plantY, int centerBlockZ) {
      int count = 0;

      for(int blockX = centerBlockX - 1; blockX <= centerBlockX + 1; blockX++) {
         for(int blockZ = centerBlockZ - 1; blockZ <= centerBlockZ + 1; blockZ++) {
            if (this.isGroundCoverGrass(blockX, plantY, blockZ)) {
               count++;
            }
         }
      }

      return count;
   }

   private int countNearbyBloodCoverPlants(int centerBlockX, int plantY, int centerBlockZ) {
      int count = 0;

      for(int blockX = centerBlockX - 1; blockX <= centerBlockX + 1; blockX++) {
         for(int blockZ = centerBlockZ - 1; blockZ <= centerBlockZ + 1; blockZ++) {
            if (this.isBloodCoverPlant(blockX, plantY, blockZ)) {
               count++;
            }
         }
      }

      return count;
   }

   /**
    * A cover plant is any block whose id matches field_1915 of one of these seven class_17
    * entries; the block tested by isGroundCoverGrass is among them.
    */
   private boolean isBloodCoverPlant(int blockX, int blockY, int blockZ) {
      if (this.world != null && blockY >= 0) {
         int blockId = this.world.method_1776(blockX, blockY, blockZ);
         return blockId == class_17.field_1845.field_1915
            || blockId == class_17.field_1846.field_1915
            || blockId == class_17.field_1878.field_1915
            || blockId == class_17.field_1879.field_1915
            || blockId == class_17.field_1950.field_1915
            || blockId == class_17.field_1880.field_1915
            || blockId == class_17.field_1881.field_1915;
      }

      return false;
   }

   private boolean isGroundCoverGrass(int blockX, int blockY, int blockZ) {
      if (this.world != null && blockY >= 0) {
         return this.world.method_1776(blockX, blockY, blockZ) == class_17.field_1845.field_1915;
      }

      return false;
   }

   /**
    * Full opacity until life 0.84, then linear to zero at 1.0, e.g. life 0.92 gives 0.5.
    */
   private float getFade(float tickDelta) {
      float life = (this.age + tickDelta) / this.maxAge;
      if (life < 0.84F) {
         return 1.0F;
      }
      return Math.max(0.0F, 1.0F - (life - 0.84F) / 0.16F);
   }

   /**
    * Each call consumes several values from the world's field_214 source. Trim mode is 0..6 for
    * main decals and 0..4 otherwise, and notch mode 0..2 for drops and 0..5 otherwise.
    */
   private int createVariant(int kind) {
      int variant = 0;
      if (this.world.field_214.nextBoolean()) {
         variant |= VARIANT_FLIP_X;
      }

      if (this.world.field_214.nextDouble() < 0.35D) {
         variant |= VARIANT_FLIP_Y;
      }

      if (kind == DECAL_MAIN && this.world.field_214.nextDouble() < 0.28D) {
         variant |= VARIANT_CENTER_HOLE;
      }

      int trimModeBound = kind == DECAL_MAIN ? 7 : 5;
      variant |= this.world.field_214.nextInt(trimModeBound) << 8;
      int notchModeBound = kind == DECAL_DROP ? 3 : 6;
      variant |= this.world.field_214.nextInt(notchModeBound) << 12;
      return variant;
   }

   /**
    * Flips mirror which mask bit is read, but trims, notches and the centre hole use the unflipped
    * row and column, so they always cut the same grid area. The hole removes the middle 2×2, rows
    * and columns 4 to 5 on a 10-cell mask.
    */
   private static boolean isFilled(int[] rows, int size, int row, int column, int variant, int kind) {
      int sampleRow = (variant & VARIANT_FLIP_Y) != 0 ? size - 1 - row : row;
      int sampleColumn = (variant & VARIANT_FLIP_X) != 0 ? size - 1 - column : column;
      // Column 0 maps to the highest bit, e.g. bit 512 on a 10-wide mask.
      int bit = 1 << (size - 1 - sampleColumn);
      if ((rows[sampleRow] & bit) == 0) {
         return false;
      }

      if (shouldTrimCell(size, row, column, (variant >> 8) & 15, kind)) {
         return false;
      }

      if (shouldNotchCell(size, row, column, (variant >> 12) & 15)) {
         return false;
      }

      if ((variant & VARIANT_CENTER_HOLE) != 0) {
         int min = size / 2 - 1;
         int max = size / 2;
         if (row >= min && row <= max && column >= min && column <= max) {
            return false;
         }
      }

      return true;
   }

   /**
    * band is size/4 with a floor of 1: 2 for main masks, 1 for chips and drops. Modes 1 to 4 cut
    * one corner, the whole 2×2 on a main mask or a single cell otherwise; modes 5 and 6 remove
    * columns 3 to 6 of the top or bottom row of main masks only.
    */
   private static boolean shouldTrimCell(int size, int row, int column, int trimMode, int kind) {
      int band = Math.max(1, size / 4);
      switch (trimMode) {
         case 1:
            return row < band && column < band && row + column < band + 1;
         case 2:
            return row < band && column >= size - band && row + (size - 1 - column) < band + 1;
         case 3:
            return row >= size - band && column < band && (size - 1 - row) + column < band + 1;
         case 4:
            return row >= size - band && column >= size - band && (size - 1 - row) + (size - 1 - column) < band + 1;
         case 5:
            return kind == DECAL_MAIN && row == 0 && column > band && column < size - band - 1;
         case 6:
            return kind == DECAL_MAIN && row == size - 1 && column > band && column < size - band - 1;
         default:
            return false;
      }
   }

   /**
    * third is size/3 with a floor of 1: 3, 2 and 1 for the three sizes. Modes 1 to 4 notch the
    * middle of one edge, e.g. mode 1 on a main mask clears rows 0 to 2 in columns 3 to 6; mode 5
    * clears the single cell at (size/2, size/2).
    */
   private static boolean shouldNotchCell(int size, int row, int column, int notchMode) {
      int third = Math.max(1, size / 3);
      switch (notchMode) {
         case 1:
            return row < third && column >= third && column < size - third;
         case 2:
            return row >= size - third && column >= third && column < size - third;
         case 3:
            return column < third && row >= third && row < size - third;
         case 4:
            return column >= size - third && row >= third && row < size - third;
         case 5:
            return row == size / 2 && column == size / 2;
         default:
            return false;
      }
   }

   /**
    * Horizontal motion above 0.028 always gives a drag, whatever the size; otherwise sizes below
    * 0.45 give a spot and the rest a burst.
    */
   private static int chooseArchetype(double size, float motionLength) {
      if (motionLength > 0.028F) {
         return ARCHETYPE_DRAG;
      }
      return size < 0.45D ? ARCHETYPE_SPOT : ARCHETYPE_BURST;
   }

   /**
    * Inclusive range from the configured bounds grown with size, plus 15 and 25 ticks for drag,
    * e.g. size 1.0 drag gives MIN+35 to MAX+61. If the range is empty or inverted, min is
    * returned.
    */
   private static int chooseLifetime(class_18 world, float size, int archetype) {
      int min = BloodParticlesConfig.MIN_SPLATTER_LIFETIME_TICKS + (int)(size * 20.0F);
      int max = BloodParticlesConfig.MAX_SPLATTER_LIFETIME_TICKS + (int)(size * 36.0F);
      if (archetype == ARCHETYPE_DRAG) {
         min += 15;
         max += 25;
      }
      if (max <= min) {
         return min;
      }
      return min + world.field_214.nextInt(max - min + 1);
   }

   /**
    * template must be valid for the table of kind; every placement draws it with nextInt over that
    * same table's length.
    */
   private static int[] getMask(int kind, int template) {
      if (kind == DECAL_MAIN) {
         return MAIN_MASKS[template];
      } else if (kind == DECAL_CHIP) {
         return CHIP_MASKS[template];
      } else {
         return DROP_MASKS[template];
      }
   }

   private static int getMaskSize(int kind) {
      if (kind == DECAL_MAIN) {
         return 10;
      } else if (kind == DECAL_CHIP) {
         return 6;
      } else {
         return 4;
      }
   }

   /**
    * Radius in face-local units that overlapsExisting compares, slightly below half the decal
    * width.
    */
   private static float footprintFor(int kind, float scale) {
      if (kind == DECAL_MAIN) {
         return scale * 0.44F;
      } else if (kind == DECAL_CHIP) {
         return scale * 0.40F;
      } else {
         return scale * 0.34F;
      }
   }

   private static float clampFloat(float value, float min, float max) {
      if (value < min) {
         return min;
      }
      return Math.min(value, max);
   }

   /**
    * Rounds to the nearest multiple of 2π/steps, e.g. 12 steps make 30° steps and 0.6 rad becomes
    * round(1.146)×0.5236 = 0.5236.
    */
   private static float snapAngle(float angle, int steps) {
      float step = (float)(Math.PI * 2D / steps);
      return Math.round(angle / step) * step;
   }

   private static float normalizeComponent(float value) {
      if (value > 1.0F) {
         return 1.0F;
      } else {
         return value < -1.0F ? -1.0F : value;
      }
   }

   /**
    * Uniform in [min, max) from the world's field_214 source; when max ≤ min it returns min
    * without drawing, which leaves the sequence of later draws unchanged.
    */
   private static float randomFloat(class_18 world, float min, float max) {
      if (max <= min) {
         return min;
      }
      return min + world.field_214.nextFloat() * (max - min);
   }

   private static double clamp(double value, double min, double max) {
      if (value < min) {
         return min;
      }
      return Math.min(value, max);
   }

   /**
    * Keeps colour channels in [0, 1] after the shade and dryness factors, which can push red above
    * 1 for bright base colours.
    */
   private static float clampColor(float value) {
      if (value < 0.0F) {
         return 0.0F;
      }
      return Math.min(1.0F, value);
   }
}
