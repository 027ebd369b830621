/*
 * Runs a single falling blood drip whose tint, size, lifetime and gravity are drawn from
 * BloodParticlesConfig, and which leaves a stain by emitting a "bloodparticles_b173:splatter"
 * particle through field_1596.method_178. A static counter shared by all drips is raised in the
 * constructor, lowered in method_1386 and checked by canSpawn. Each method_1370 tick runs the base
 * tick first. Then a drip with field_1623 set either holds still for DRIP_FLOOR_HOLD_TICKS before
 * stamping, or stamps at once. A drip whose field_1630 turns on mid-air searches downward for a
 * surface to stamp on. With gravitational particles disabled, method_1370 emits no stain at all.
 */
package com.welsario.bloodparticles.client.particle;

import com.welsario.bloodparticles.BloodParticlesConfig;

import net.minecraft.class_17;
import net.minecraft.class_18;
import net.minecraft.class_189;
import net.minecraft.class_25;
import net.minecraft.class_77;

public final class BloodDripParticle extends class_77 {
    /**
     * Shared by every drip; only the constructor raises it, and only method_1386 and
     * resetActiveCount lower it.
     */
    private static int activeCount;

    private boolean landed;
    private int floorTicks;
    private double impactVelocityX;
    private double impactVelocityZ;

    public static boolean canSpawn() {
        // A scaled limit of zero or less disables drips entirely, whatever the current count.
        int max = BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_ACTIVE_DRIPS_PER_WORLD);
        return max > 0 && activeCount < max;
    }

    public static void resetActiveCount() {
        activeCount = 0;
    }

    public BloodDripParticle(class_18 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        super(world, x, y, z, velocityX, velocityY, velocityZ);
        // Counted at construction, so every drip must reach method_1386 for the count to fall
        // again.
        activeCount++;

        field_2642 = randomRange(BloodParticlesConfig.DRIP_RED_MULTIPLIER_MIN, BloodParticlesConfig.DRIP_RED_MULTIPLIER_MAX);
        field_2643 = randomRange(BloodParticlesConfig.DRIP_GREEN_MULTIPLIER_MIN, BloodParticlesConfig.DRIP_GREEN_MULTIPLIER_MAX);
        field_2644 = randomRange(BloodParticlesConfig.DRIP_BLUE_MULTIPLIER_MIN, BloodParticlesConfig.DRIP_BLUE_MULTIPLIER_MAX);
        // Without gravitational particles field_2641 is zero, and method_1370 later returns before
        // any landing or stain logic.
        field_2641 = BloodParticlesConfig.hasGravitationalParticles() ? (float) BloodParticlesConfig.DRIP_GRAVITY : 0.0F;
        field_2639 = randomLifetime();
        field_2640 = randomRange(BloodParticlesConfig.MIN_DRIP_RENDER_SCALE, BloodParticlesConfig.MAX_DRIP_RENDER_SCALE);
        field_2635 = 7;
        field_1603 = velocityX;
        field_1604 = velocityY;
        field_1605 = velocityZ;
        field_1642 = false;
    }

    @Override
    public void method_1370() {
        if (field_1596 == null) {
            method_1386();
            return;
        }

        // Read before the base tick so a change of field_1630 during this tick can be told apart
        // from an earlier one.
        boolean wasAlive = !field_1630;
        super.method_1370();
        // Counts field_2635 down from 7 to 0 over the lifetime: lifetime 40 at age 20 gives 7 -
        // 160/40 = 3, and age 40 gives -1, clamped to 0; Math.max(1, ...) avoids dividing by a
        // zero lifetime.
        field_2635 = Math.max(0, 7 - (field_2638 * 8) / Math.max(1, field_2639));

        if (!BloodParticlesConfig.hasGravitationalParticles()) {
            return;
        }

        // A drip still live after the base tick holds on the floor; otherwise the stain goes at
        // its current position.
        if (field_1623) {
            if (wasAlive && !field_1630) {
                tickOnFloor();
            } else {
                spawnImpactStain(field_1600, field_1601, field_1602);
            }
            return;
        }

        // Only the tick on which field_1630 turns on triggers the downward search; NaN means no
        // surface within range, so no stain is emitted.
        if (wasAlive && field_1630) {
            double groundY = findGroundSurfaceY(field_1596, field_1600, field_1601, field_1602);
            if (!Double.isNaN(groundY)) {
                spawnImpactStain(field_1600, groundY, field_1602);
            }
        }
    }

    @Override
    public void method_1386() {
        // Lowered only while field_1630 is false and clamped at zero, so a resetActiveCount in
        // between cannot drive the count negative.
        if (!field_1630) {
            activeCount = Math.max(0, activeCount - 1);
        }
        super.method_1386();
    }

    private int randomLifetime() {
        int min = BloodParticlesConfig.MIN_DRIP_LIFETIME_TICKS;
        int max = BloodParticlesConfig.MAX_DRIP_LIFETIME_TICKS;
        // The range is inclusive: min 20, max 40 gives nextInt(21), so 20 to 40; an equal or
        // inverted range returns min.
        if (max <= min) {
            return min;
        }
        return min + field_1644.nextInt(max - min + 1);
    }

    private double randomSplatterSize() {
        double size = BloodParticlesConfig.MIN_SPLATTER_SIZE
                + field_1644.nextDouble() * (BloodParticlesConfig.MAX_SPLATTER_SIZE - BloodParticlesConfig.MIN_SPLATTER_SIZE);
        // The large-splatter chance is scaled before the roll, and the final size, multiplied or
        // not, is scaled again by scaleSize.
        if (field_1644.nextDouble() < BloodParticlesConfig.scaleChance(BloodParticlesConfig.LARGE_SPLATTER_CHANCE)) {
            size *= BloodParticlesConfig.LARGE_SPLATTER_SIZE_MULTIPLIER;
        }
        return BloodParticlesConfig.scaleSize(size);
    }

    private void tickOnFloor() {
        // On the first floor tick, the horizontal velocity is stored before being zeroed, for use
        // in spawnImpactStain. The lifetime is stretched so the hold can finish: at age 30 with a
        // hold of 5, field_2639 becomes at least 36.
        if (!landed) {
            landed = true;
            floorTicks = 0;
            impactVelocityX = field_1603;
            impactVelocityZ = field_1605;
            field_2639 = Math.max(field_2639, field_2638 + BloodParticlesConfig.DRIP_FLOOR_HOLD_TICKS + 1);
        }

        // Zeroed on every floor tick so the drip stays put while it waits.
        field_1603 = 0.0D;
        field_1604 = 0.0D;
        field_1605 = 0.0D;

        floorTicks++;
        // With a hold of 5, the stain and the removal happen on the fifth floor tick; a hold of
        // zero or less triggers on the first.
        if (floorTicks >= BloodParticlesConfig.DRIP_FLOOR_HOLD_TICKS) {
            spawnImpactStain(field_1600, field_1601, field_1602);
            method_1386();
        }
    }

    private void spawnImpactStain(double x, double y, double z) {
        // A landed drip's own velocity has been zeroed, so the velocity stored at impact is used
        // instead.
        double motionX = landed ? impactVelocityX : field_1603;
        double motionZ = landed ? impactVelocityZ : field_1605;
        // The size and both horizontal velocities, each scaled by 1.35, are the three trailing
        // arguments sent with the splatter name.
        field_1596.method_178("bloodparticles_b173:splatter", x, y, z, randomSplatterSize(), motionX * 1.35D, motionZ * 1.35D);
    }

    private static double findGroundSurfaceY(class_18 world, double x, double startY, double z) {
        if (world == null) {
            return Double.NaN;
        }

        int blockX = class_189.method_645(x);
        int blockZ = class_189.method_645(z);
        int startBlockY = class_189.method_645(startY);
        // Scans from the start block down DRIP_IMPACT_GROUND_SEARCH_BLOCKS more, never below 0:
        // start 64 with a search of 8 checks 64 down to 56.
        int minBlockY = Math.max(0, startBlockY - BloodParticlesConfig.DRIP_IMPACT_GROUND_SEARCH_BLOCKS);

        for (int blockY = startBlockY; blockY >= minBlockY; blockY--) {
            int blockId = world.method_1776(blockX, blockY, blockZ);
            // Id 0 and ids outside class_17.field_1937 are skipped rather than indexed.
            if (blockId <= 0 || blockId >= class_17.field_1937.length) {
                continue;
            }

            class_17 block = class_17.field_1937[blockId];
            if (block == null || block.field_1900 == null || block.field_1900.method_893() || !block.method_1576()) {
                continue;
            }

            // The scan runs top-down, so the highest block that passes every filter wins.
            if (!canSupportTopStainSurface(world, block, blockX, blockY, blockZ)) {
                continue;
            }

            return getRenderedTopSurfaceY(world, block, blockX, blockY, blockZ);
        }

        return Double.NaN;
    }

    private static boolean canSupportTopStainSurface(class_18 world, class_17 block, int blockX, int blockY, int blockZ) {
        // class_17.field_1867 is always accepted; its top height comes from metadata in
        // getRenderedTopSurfaceY.
        if (block == class_17.field_1867) {
            return true;
        }

        if (block == class_17.field_1902 || block == class_17.field_1853 || block == class_17.field_1860) {
            return false;
        }

        class_25 shape = block.method_1624(world, blockX, blockY, blockZ);
        if (shape == null) {
            return false;
        }

        // A shape reaching more than 0.001 above the block's top face is rejected.
        if (shape.field_133 > blockY + 1.001D) {
            return false;
        }

        // Both horizontal spans must nearly fill the block: a full block gives 1.0 each, while a
        // span of 0.875 fails the 0.98 test.
        return shape.field_132 - shape.field_129 >= 0.98D
            && shape.field_134 - shape.field_131 >= 0.98D;
    }

    private static double getRenderedTopSurfaceY(class_18 world, class_17 block, int blockX, int blockY, int blockZ) {
        if (block == class_17.field_1867) {
            // The low three metadata bits give eighths of a block: meta 3 puts the surface at
            // blockY + 0.5.
            int meta = world.method_1778(blockX, blockY, blockZ) & 7;
            return blockY + (meta + 1) / 8.0D;
        }

        class_25 shape = block.method_1624(world, blockX, blockY, blockZ);
        if (shape != null) {
            // The shape's field_133 is used as the surface height; without a shape, the block's
            // full top is assumed.
            return shape.field_133;
        }

        return blockY + 1.0D;
    }

    private float randomRange(float min, float max) {
        // An equal or inverted range returns min; otherwise the result lies from min up to, but
        // not including, max.
        if (max <= min) {
            return min;
        }
        return min + field_1644.nextFloat() * (max - min);
    }
}
