/*
 * Spawns blood drip and splatter particles around a damaged or dying class_127 through its world's
 * method_178, passing every count, chance, limit and size through BloodParticlesConfig. A hit runs
 * spawnBloodParticles and spawnBloodDrips, and the drips step sometimes adds ground splatters
 * through spawnImpactSplatters. A death first builds one DeathSprayProfile from the entity's
 * recent movement. It then hands that profile and one shared Random to the burst, drip and
 * splatter phases, so all three lean the same way. Ground splatters appear only where
 * findGroundSurfaceY finds a qualifying block top below the spot; otherwise that splatter is
 * skipped. The class keeps no state between calls beyond its constants.
 */
package com.welsario.bloodparticles;

import java.util.Random;

import net.minecraft.class_127;
import net.minecraft.class_17;
import net.minecraft.class_18;
import net.minecraft.class_189;
import net.minecraft.class_25;
import net.minecraft.class_54;

/**
 * Static-only helper; the private constructor below keeps it from being instantiated.
 */
public final class BloodParticleEffects {
    /**
     * Key for every airborne particle; its last three method_178 arguments are a motion vector.
     */
    private static final String BLOOD_DRIP_PARTICLE = "bloodparticles_b173:drip";
    /**
     * Key for ground stains; its fourth method_178 argument is a size, followed by horizontal
     * motion only.
     */
    private static final String BLOOD_SPLATTER_PARTICLE = "bloodparticles_b173:splatter";
    private static final String FALLBACK_HIT_SOUND = "damage.hurtflesh";
    /**
     * Any horizontal vector shorter than this counts as zero length and is replaced, so later code
     * never divides by a near-zero magnitude.
     */
    private static final double MIN_DIRECTION_MAGNITUDE = 0.0001D;

    private BloodParticleEffects() {
    }

    /**
     * Zero or negative damage returns before anything spawns, so a zero-damage hit shows no blood.
     */
    public static void onLivingEntityDamaged(class_127 entity, int damage) {
        if (entity == null || damage <= 0 || !isEnabledFor(entity)) {
            return;
        }

        class_18 world = entity.field_1596;
        if (world == null) {
            return;
        }

        // Particles go first, then drips; both draw from the world's Random, so reordering the
        // calls changes every value they roll.
        spawnBloodParticles(entity, damage);
        spawnBloodDrips(entity, damage);
    }

    /**
     * Unlike the hit path there is no damage check; damage 0 or below still gives a full death
     * effect at base counts, because the spawners wrap damage in Math.max(0, ...).
     */
    public static void onLivingEntityDied(class_127 entity, int damage) {
        if (entity == null || !isEnabledFor(entity)) {
            return;
        }

        class_18 world = entity.field_1596;
        if (world == null) {
            return;
        }

        // A fresh Random stands in when the world's field_214 is null, so the spawners below never
        // need their own null check.
        Random random = world.field_214 == null ? new Random() : world.field_214;
        // Built once per death and shared, so burst, drips and splatters all follow the same
        // direction and strength.
        DeathSprayProfile profile = resolveDeathSprayProfile(entity, random);
        spawnDeathBurst(entity, damage, random, profile);
        spawnDeathDrips(entity, random, profile);
        spawnDeathSplatters(entity, damage, random, profile);
    }

    private static boolean isEnabledFor(class_127 entity) {
        if (entity instanceof class_54) {
            return true;
        }

        return true;
    }

    /**
     * Count example: damage 4 gives 3 + ceil(3.4) = 7 before config scaling. The lower clamp bound
     * raises a scaled count below 1 to 1.
     */
    private static void spawnBloodParticles(class_127 entity, int damage) {
        class_18 world = entity.field_1596;
        if (world == null) {
            return;
        }

        int particleCount = 3 + (int) Math.ceil(damage * 0.85D);
        particleCount = BloodParticlesConfig.scaleCount(particleCount);
        particleCount = clamp(particleCount, 1, BloodParticlesConfig.scaleLimit(11));
        particleCount = clamp(particleCount, 1, BloodParticlesConfig.scaleLimit(12));

        Random random = world.field_214 == null ? new Random() : world.field_214;
        // Particles centre on half of field_1633, with 0.2 floors on height and radius so very
        // small bodies still get a visible spread.
        double yMid = Math.max(0.2D, entity.field_1633 * 0.5D);
        double radius = Math.max(0.2D, entity.field_1632);

        for (int i = 0; i < particleCount; i++) {
            double xSpread = 0.72D;
            // (nextDouble() - 0.5) spans [-0.5, 0.5), so with the 0.72 factor each offset stays
            // within ±0.36 of the radius, or of field_1633 for y.
            double x = entity.field_1600 + (random.nextDouble() - 0.5D) * radius * xSpread;
            double y = entity.field_1601 + yMid + (random.nextDouble() - 0.5D) * entity.field_1633 * xSpread;
            double z = entity.field_1602 + (random.nextDouble() - 0.5D) * radius * xSpread;

            double motionX = (random.nextDouble() - 0.5D) * 0.09D;
            // Subtracting only 0.25 gives motionY a range of -0.0225 to 0.0675, so most particles
            // start upward.
            double motionY = (random.nextDouble() - 0.25D) * 0.09D;
            double motionZ = (random.nextDouble() - 0.5D) * 0.09D;

            world.method_178(BLOOD_DRIP_PARTICLE, x, y, z, motionX, motionY, motionZ);
        }
    }

    /**
     * Count example: damage 7 gives 2 + 7 / 3 = 4, using integer division, before scaling. The
     * clamp allows 0.
     */
    private static void spawnBloodDrips(class_127 entity, int damage) {
        class_18 world = entity.field_1596;
        if (world == null) {
            return;
        }

        Random random = world.field_214 == null ? new Random() : world.field_214;
        int dripCount = 2 + (damage / 3);
        dripCount = BloodParticlesConfig.scaleCount(dripCount);
        dripCount = clamp(dripCount, 0, BloodParticlesConfig.scaleLimit(7));

        double radius = Math.max(0.2D, entity.field_1632);
        // Drips start in a band from 20% to 85% of field_1633 above field_1601. The floors keep
        // the band at least 0.1 tall on tiny entities.
        double yMin = entity.field_1601 + Math.max(0.15D, entity.field_1633 * 0.2D);
        double yMax = entity.field_1601 + Math.max(0.25D, entity.field_1633 * 0.85D);

        for (int i = 0; i < dripCount; i++) {
            // Each candidate survives only if this roll is at or below the scaled 0.62 chance, so
            // dripCount is an upper bound.
            double spawnChance = random.nextDouble();
            if (spawnChance > BloodParticlesConfig.scaleChance(0.62D)) {
                continue;
            }

            double x = entity.field_1600 + (random.nextDouble() - 0.5D) * radius * 0.72D;
            double y = yMin + random.nextDouble() * Math.max(0.1D, yMax - yMin);
            double z = entity.field_1602 + (random.nextDouble() - 0.5D) * radius * 0.72D;

            double motionX = (random.nextDouble() - 0.5D) * 0.045D;
            // Negated, so drips start level or falling, never rising.
            double motionY = -random.nextDouble() * 0.045D;
            double motionZ = (random.nextDouble() - 0.5D) * 0.045D;

            world.method_178(BLOOD_DRIP_PARTICLE, x, y, z, motionX, motionY, motionZ);
        }

        // A separate roll against the scaled 0.72 chance decides whether this hit also stains the
        // ground. It uses the same Random, so it depends on how many rolls the drip loop took.
        if (random.nextDouble() <= BloodParticlesConfig.scaleChance(0.72D)) {
            spawnImpactSplatters(entity, damage, random);
        }
    }

    /**
     * Count example: damage 9 gives 3 + 9 / 4 = 5 before scaling. One sprayMode is chosen per hit
     * and applies to every splatter of that hit: 0 is a ring, 1 a forward cone, 2 one flank, and 3
     * behind.
     */
    private static void spawnImpactSplatters(class_127 entity, int damage, Random random) {
        int splatterCount = 3 + Math.max(0, damage / 4);
        splatterCount = BloodParticlesConfig.scaleCount(splatterCount);
        splatterCount = clamp(splatterCount, 0, BloodParticlesConfig.scaleLimit(4));
        splatterCount = clamp(splatterCount, 0, BloodParticlesConfig.scaleLimit(9));

        double radius = Math.max(0.2D, entity.field_1632);
        double feetY = getEntityFeetY(entity);
        // A unit vector in x and z; the side terms below rotate it 90° as (-z, x).
        double[] hitSpray = resolveHitSprayDirection(entity, random);
        double sprayForwardX = hitSpray[0];
        double sprayForwardZ = hitSpray[1];
        int sprayMode = random.nextInt(4);

        for (int i = 0; i < splatterCount; i++) {
            // Only the first splatter can be heavy, and only when damage is 5 or more and a 55%
            // roll passes. The heavy flag boosts speed in mode 0 only, but spawnSplatter enlarges
            // heavy stains in every mode.
            boolean heavySplatter = damage >= 5 && i == 0 && random.nextDouble() < 0.55D;
            double spawnX;
            double spawnZ;
            double motionX;
            double motionZ;
            double scale;

            if (sprayMode == 0) {
                // Mode 0 ignores the hit direction and scatters splatters at uniformly random
                // angles, 0.126 to 1.05 radii out.
                double angle = random.nextDouble() * Math.PI * 2.0D;
                double distance = (0.12D + random.nextDouble() * 0.88D) * radius * 1.05D;
                double dirX = Math.cos(angle);
                double dirZ = Math.sin(angle);
                spawnX = entity.field_1600 + dirX * distance;
                spawnZ = entity.field_1602 + dirZ * distance;
                double speed = (0.004D + random.nextDouble() * 0.014D) * (heavySplatter ? 1.5D : 1.0D);
                motionX = dirX * speed;
                motionZ = dirZ * speed;
                scale = 0.88D + random.nextDouble() * 0.34D;
            } else if (sprayMode == 1) {
                double forward = 0.22D + random.nextDouble() * 0.95D;
                double side = (random.nextDouble() - 0.5D) * 0.75D;
                // The forward and side parts are perpendicular and forward is at least 0.22, so
                // the magnitude is at least 0.22 and the division never meets zero.
                double dirX = sprayForwardX * forward - sprayForwardZ * side;
                double dirZ = sprayForwardZ * forward + sprayForwardX * side;
                double magnitude = Math.sqrt(dirX * dirX + dirZ * dirZ);
                dirX /= magnitude;
                dirZ /= magnitude;
                double distance = (0.18D + random.nextDouble() * 0.82D) * radius * 1.05D;
                spawnX = entity.field_1600 + dirX * distance;
                spawnZ = entity.field_1602 + dirZ * distance;
                double speed = 0.01D + random.nextDouble() * 0.018D;
                motionX = dirX * speed;
                motionZ = dirZ * speed;
                scale = 0.92D + random.nextDouble() * 0.42D;
            } else if (sprayMode == 2) {
                // sideSign picks the left or right flank for the whole splatter. Side at least
                // 0.24 keeps it off the forward axis, and the perpendicular parts again keep the
                // magnitude away from zero.
                double sideSign = random.nextBoolean() ? 1.0D : -1.0D;
                double sideX = -sprayForwardZ * sideSign;
                double sideZ = sprayForwardX * sideSign;
                double forward = 0.12D + random.nextDouble() * 0.6D;
                double side = 0.24D + random.nextDouble() * 0.62D;
                double dirX = sprayForwardX * forward + sideX * side;
                double dirZ = sprayForwardZ * forward + sideZ * side;
                double magnitude = Math.sqrt(dirX * dirX + dirZ * dirZ);
                dirX /= magnitude;
                dirZ /= magnitude;
                double distance = (0.15D + random.nextDouble() * 0.78D) * radius * 1.05D;
                spawnX = entity.field_1600 + dirX * distance;
                spawnZ = entity.field_1602 + dirZ * distance;
                double speed = 0.008D + random.nextDouble() * 0.016D;
                motionX = dirX * speed;
                motionZ = dirZ * speed;
                scale = 0.84D + random.nextDouble() * 0.38D;
            } else {
                // Negated forward terms aim this mode behind the hit direction. A near-zero result
                // falls back to +x.
                double rear = 0.08D + random.nextDouble() * 0.38D;
                double side = (random.nextDouble() - 0.5D) * 1.05D;
                double dirX = -sprayForwardX * rear - sprayForwardZ * side;
                double dirZ = -sprayForwardZ * rear + sprayForwardX * side;
                double magnitude = Math.sqrt(dirX * dirX + dirZ * dirZ);
                if (magnitude < MIN_DIRECTION_MAGNITUDE) {
                    dirX = 1.0D;
                    dirZ = 0.0D;
                } else {
                    dirX /= magnitude;
                    dirZ /= magnitude;
                }
                double distance = (0.08D + random.nextDouble() * 0.52D) * radius * 1.05D;
                spawnX = entity.field_1600 + dirX * distance;
                spawnZ = entity.field_1602 + dirZ * distance;
                double speed = 0.004D + random.nextDouble() * 0.012D;
                motionX = dirX * speed;
                motionZ = dirZ * speed;
                scale = 0.76D + random.nextDouble() * 0.28D;
            }

            // The search starts 0.25 above the feet and drops at most 4 blocks. A NaN result skips
            // this splatter, so fewer than splatterCount may appear.
            double spawnY = findGroundSurfaceY(entity.field_1596, spawnX, feetY + 0.25D, spawnZ, 4);
            if (Double.isNaN(spawnY)) {
                continue;
            }

            spawnSplatter(entity.field_1596, random, spawnX, spawnY, spawnZ, heavySplatter, scale, motionX, motionZ);
        }
    }

    /**
     * Count example: damage 10 gives 12 + 10 = 22 before scaling. Unlike the hit path, field_1632
     * has no floor here, so a zero value puts every particle on one vertical line.
     */
    private static void spawnDeathBurst(class_127 entity, int damage, Random random, DeathSprayProfile profile) {
        class_18 world = entity.field_1596;
        int dripCount = 12 + Math.max(0, damage);
        dripCount = BloodParticlesConfig.scaleCount(dripCount);
        dripCount = clamp(dripCount, 0, BloodParticlesConfig.scaleLimit(24));
        dripCount = clamp(dripCount, 0, BloodParticlesConfig.scaleLimit(64));

        for (int i = 0; i < dripCount; i++) {
            double x = entity.field_1600 + (random.nextDouble() - 0.5D) * entity.field_1632 * 1.05D;
            double y = entity.field_1601 + random.nextDouble() * Math.max(0.25D, entity.field_1633);
            double z = entity.field_1602 + (random.nextDouble() - 0.5D) * entity.field_1632 * 1.05D;

            // Forward speed falls in [forwardBurstMin, forwardBurstMin + forwardBurstRange) and
            // follows the profile direction. lateralSpread widens the sideways part.
            double sprayForward = profile.forwardBurstMin + random.nextDouble() * profile.forwardBurstRange;
            double sideSpray = (random.nextDouble() - 0.5D) * 0.1D * profile.lateralSpread;
            double motionX = profile.directionX * sprayForward
                    + profile.perpendicularX * sideSpray
                    + (random.nextDouble() - 0.5D) * 0.1D * 0.32D;
            // Subtracting only 0.22 biases the vertical scatter upward, on top of the profile's
            // verticalLift.
            double motionY = profile.verticalLift + (random.nextDouble() - 0.22D) * 0.1D * profile.verticalScatter;
            double motionZ = profile.directionZ * sprayForward
                    + profile.perpendicularZ * sideSpray
                    + (random.nextDouble() - 0.5D) * 0.1D * 0.32D;

            // The first jetBursts particles get an extra forward and upward push. Among late
            // particles, the 45% roll pulls some back against the direction. Example: with 20
            // particles, 20 * 3 / 4 = 15, so indices 16 to 19 qualify.
            if (i < profile.jetBursts) {
                motionX += profile.directionX * (0.016D + random.nextDouble() * 0.02D);
                motionY += 0.01D + random.nextDouble() * 0.015D;
                motionZ += profile.directionZ * (0.016D + random.nextDouble() * 0.02D);
            } else if (i > (dripCount * 3 / 4) && random.nextDouble() < 0.45D) {
                motionX -= profile.directionX * (0.004D + random.nextDouble() * 0.008D);
                motionZ -= profile.directionZ * (0.004D + random.nextDouble() * 0.008D);
            }

            world.method_178(BLOOD_DRIP_PARTICLE, x, y, z, motionX, motionY, motionZ);
        }
    }

    /**
     * The fixed base of 24 does not depend on damage. motionY is at most 0 and reaches down to
     * -0.1, so these fall from the start.
     */
    private static void spawnDeathDrips(class_127 entity, Random random, DeathSprayProfile profile) {
        class_18 world = entity.field_1596;
        int dripCount = 24;
        dripCount = BloodParticlesConfig.scaleCount(dripCount);
        dripCount = clamp(dripCount, 0, BloodParticlesConfig.scaleLimit(28));

        for (int i = 0; i < dripCount; i++) {
            double x = entity.field_1600 + (random.nextDouble() - 0.5D) * entity.field_1632 * 1.05D;
            double y = entity.field_1601 + random.nextDouble() * Math.max(0.25D, entity.field_1633);
            double z = entity.field_1602 + (random.nextDouble() - 0.5D) * entity.field_1632 * 1.05D;

            double sprayForward = random.nextDouble() * profile.dripForwardRange;
            double sideSpray = (random.nextDouble() - 0.5D) * 0.1D * 0.38D;
            double motionX = profile.directionX * sprayForward
                    + profile.perpendicularX * sideSpray
                    + (random.nextDouble() - 0.5D) * 0.1D * 0.2D;
            double motionY = -random.nextDouble() * 0.1D;
            double motionZ = profile.directionZ * sprayForward
                    + profile.perpendicularZ * sideSpray
                    + (random.nextDouble() - 0.5D) * 0.1D * 0.2D;

            // The first trailingDrips indices each have a 65% chance to drift against the spray
            // direction.
            if (i < profile.trailingDrips && random.nextDouble() < 0.65D) {
                motionX -= profile.directionX * (0.006D + random.nextDouble() * 0.01D);
                motionZ -= profile.directionZ * (0.006D + random.nextDouble() * 0.01D);
            }

            world.method_178(BLOOD_DRIP_PARTICLE, x, y, z, motionX, motionY, motionZ);
        }
    }

    /**
     * A central pool is placed only if ground lies within 6 blocks below the centre; the other
     * splatters search on their own.
     */
    private static void spawnDeathSplatters(class_127 entity, int damage, Random random, DeathSprayProfile profile) {
        class_18 world = entity.field_1596;
        if (world == null) {
            return;
        }

        double feetY = getEntityFeetY(entity);
        double centerGroundY = findGroundSurfaceY(world, entity.field_1600, feetY + 0.25D, entity.field_1602, 6);
        if (!Double.isNaN(centerGroundY)) {
            spawnDeathCentralPool(world, random, entity, centerGroundY, profile);
        }

        // Example: damage 10 gives 8 + 5 = 13 splatters. forwardSplatterCount is max(3, 26 / 3) =
        // 8, so indices 0 to 7 go forward and 8 to 12 go backward. With 3 or fewer splatters, all
        // go forward.
        int splatterCount = 8 + Math.max(0, damage / 2);
        splatterCount = BloodParticlesConfig.scaleCount(splatterCount);
        splatterCount = clamp(splatterCount, 0, BloodParticlesConfig.scaleLimit(18));
        splatterCount = clamp(splatterCount, 0, BloodParticlesConfig.scaleLimit(64));
        // Example: field_1632 0.6 and motionStrength 0.5 give 0.6 * (1.23 + 0.08) = 0.786. The
        // 0.55 floor keeps narrow bodies from pooling in one spot.
        double maxDistance = Math.max(0.55D, entity.field_1632) * (1.23D + (profile.motionStrength * 0.16D));
        int forwardSplatterCount = Math.max(3, (splatterCount * 2) / 3);

        for (int i = 0; i < splatterCount; i++) {
            double dirX;
            double dirZ;
            if (i < forwardSplatterCount) {
                // Stronger motion pushes forward splatters further ahead and narrows their
                // sideways spread.
                double forward = 0.78D + random.nextDouble() * (0.68D + profile.motionStrength * 0.18D);
                double side = (random.nextDouble() - 0.5D) * (0.55D - profile.motionStrength * 0.08D);
                dirX = profile.directionX * forward + profile.perpendicularX * side;
                dirZ = profile.directionZ * forward + profile.perpendicularZ * side;
            } else {
                double backward = 0.12D + random.nextDouble() * 0.4D;
                double side = (random.nextDouble() - 0.5D) * 1.1D;
                dirX = -profile.directionX * backward + profile.perpendicularX * side;
                dirZ = -profile.directionZ * backward + profile.perpendicularZ * side;
            }

            // Renormalized to unit length so distance alone sets how far out the splatter lands.
            double[] packedDirection = normalizeOrRandom(dirX, dirZ, random);
            dirX = packedDirection[0];
            dirZ = packedDirection[1];
            double distance = (0.18D + random.nextDouble() * 0.82D) * maxDistance;
            // The first two land at 55% distance near the body. Forward splatters are stretched by
            // 1.04 to 1.30, and backward ones shrunk to 0.62 to 0.80.
            if (i < 2) {
                distance *= 0.55D;
            } else if (i < forwardSplatterCount) {
                distance *= 1.04D + random.nextDouble() * 0.26D;
            } else {
                distance *= 0.62D + random.nextDouble() * 0.18D;
            }

            // Up to ±0.09 of jitter breaks up the straight lines the direction vectors would
            // otherwise trace.
            double x = entity.field_1600 + dirX * distance + (random.nextDouble() - 0.5D) * 0.18D;
            double z = entity.field_1602 + dirZ * distance + (random.nextDouble() - 0.5D) * 0.18D;
            // The first two splatters are always heavy. The rest are heavy on a scaled 35% roll.
            boolean heavy = i < 2 || random.nextDouble() < BloodParticlesConfig.scaleChance(0.35D);
            double y = findGroundSurfaceY(world, x, feetY + 0.25D, z, 6);
            if (Double.isNaN(y)) {
                continue;
            }

            double scale = heavy ? 1.12D + random.nextDouble() * 0.5D : 0.88D + random.nextDouble() * 0.32D;
            if (i < forwardSplatterCount) {
                scale *= 1.04D + random.nextDouble() * 0.14D;
            } else {
                scale *= 0.82D + random.nextDouble() * 0.12D;
            }

            // Heavy splatters move faster. Forward ones are sped up further with motion:
            // motionStrength 0.5 multiplies speed by 1.225.
            double speed = heavy ? 0.018D + random.nextDouble() * 0.028D : 0.01D + random.nextDouble() * 0.018D;
            if (i < forwardSplatterCount) {
                speed *= 1.10D + profile.motionStrength * 0.25D;
            }

            spawnSplatter(world, random, x, y, z, heavy, scale, dirX * speed, dirZ * speed);
        }

        // The residue search reaches back at most half of maxDistance, plus its 0.18 base.
        spawnTrailingDeathResidue(entity, random, profile, feetY, maxDistance * 0.5D);
    }

    /**
     * Picks a random horizontal heading and speed, from 0.008 to 0.026 if heavy or 0 to 0.02
     * otherwise, then delegates with size multiplier 1.
     */
    private static void spawnSplatter(class_18 world, Random random, double x, double y, double z, boolean heavy) {
        double angle = random.nextDouble() * Math.PI * 2.0D;
        double speed = heavy ? 0.008D + random.nextDouble() * 0.018D : random.nextDouble() * 0.02D;
        spawnSplatter(world, random, x, y, z, heavy, 1.0D, Math.cos(angle) * speed, Math.sin(angle) * speed);
    }

    /**
     * Base size is 0.24 to 0.72 and is multiplied by 2.35 when heavy or on a scaled 25% roll.
     * Example: base 0.5, heavy, multiplier 1.5 gives 0.5 * 2.35 * 1.5 = 1.7625 before scaleSize.
     * Size takes the vertical slot, so splatters get no vertical motion.
     */
    private static void spawnSplatter(class_18 world, Random random, double x, double y, double z, boolean heavy, double sizeMultiplier, double motionX, double motionZ) {
        if (world == null) {
            return;
        }

        double size = 0.24D + random.nextDouble() * 0.48D;
        if (heavy || random.nextDouble() < BloodParticlesConfig.scaleChance(0.25D)) {
            size *= 2.35D;
        }
        size = BloodParticlesConfig.scaleSize(size * sizeMultiplier);
        world.method_178(BLOOD_SPLATTER_PARTICLE, x, y, z, size, motionX, motionZ);
    }

    /**
     * One large heavy stain sits within ±0.04 of the centre, with multiplier 1.75 to 2.10. On an
     * 85% roll a second sits 0.22 behind it. Both reuse the centre's groundY instead of searching
     * again at the offset spot.
     */
    private static void spawnDeathCentralPool(class_18 world, Random random, class_127 entity, double groundY, DeathSprayProfile profile) {
        double backwardX = -profile.directionX;
        double backwardZ = -profile.directionZ;

        spawnSplatter(
                world,
                random,
                entity.field_1600 + random.nextDouble() * 0.08D - 0.04D,
                groundY,
                entity.field_1602 + random.nextDouble() * 0.08D - 0.04D,
                true,
                1.75D + random.nextDouble() * 0.35D,
                profile.directionX * 0.008D,
                profile.directionZ * 0.008D
        );
        if (random.nextDouble() < 0.85D) {
            spawnSplatter(
                    world,
                    random,
                    entity.field_1600 + backwardX * 0.22D + (random.nextDouble() - 0.5D) * 0.14D,
                    groundY,
                    entity.field_1602 + backwardZ * 0.22D + (random.nextDouble() - 0.5D) * 0.14D,
                    true,
                    1.22D + random.nextDouble() * 0.28D,
                    profile.directionX * 0.012D,
                    profile.directionZ * 0.012D
            );
        }
    }

    /**
     * One or two small, non-heavy stains go behind the body and drift backward, away from the
     * spray direction. Each does its own ground search and is skipped on NaN.
     */
    private static void spawnTrailingDeathResidue(class_127 entity, Random random, DeathSprayProfile profile, double feetY, double maxDistance) {
        class_18 world = entity.field_1596;
        if (world == null) {
            return;
        }

        int residueCount = 1 + random.nextInt(2);
        for (int i = 0; i < residueCount; i++) {
            double rear = 0.18D + random.nextDouble() * maxDistance;
            double side = (random.nextDouble() - 0.5D) * 0.34D;
            double spawnX = entity.field_1600 - profile.directionX * rear + profile.perpendicularX * side;
            double spawnZ = entity.field_1602 - profile.directionZ * rear + profile.perpendicularZ * side;
            double spawnY = findGroundSurfaceY(world, spawnX, feetY + 0.25D, spawnZ, 6);
            if (Double.isNaN(spawnY)) {
                continue;
            }

            double scale = 0.72D + random.nextDouble() * 0.18D;
            double speed = 0.004D + random.nextDouble() * 0.008D;
            spawnSplatter(
                    world,
                    random,
                    spawnX,
                    spawnY,
                    spawnZ,
                    false,
                    scale,
                    -profile.directionX * speed,
                    -profile.directionZ * speed
            );
        }
    }

    /**
     * Prefers field_1603 and field_1605 and falls back to the change from field_1597/field_1599 to
     * field_1600/field_1602 when the first is below 0.025. If both are near zero, a random unit
     * direction is used. The result always has unit length.
     */
    private static double[] resolveBurstDirection(class_127 entity, Random random) {
        double x = entity.field_1603;
        double z = entity.field_1605;

        double magnitude = Math.sqrt(x * x + z * z);
        if (magnitude < 0.025D) {
            x = entity.field_1600 - entity.field_1597;
            z = entity.field_1602 - entity.field_1599;
            magnitude = Math.sqrt(x * x + z * z);
        }

        if (magnitude < MIN_DIRECTION_MAGNITUDE) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            return new double[]{Math.cos(angle), Math.sin(angle)};
        }

        return new double[]{x / magnitude, z / magnitude};
    }

    /**
     * perpendicular is the direction rotated 90°, as (-z, x), and so also has unit length.
     * motionStrength example: the larger horizontal measure is 0.21, so 0.21 / 0.42 = 0.5. That
     * gives jetBursts 3 and trailingDrips 2, and the clamp caps strength at 1 for fast movers.
     */
    private static DeathSprayProfile resolveDeathSprayProfile(class_127 entity, Random random) {
        double[] baseDirection = resolveBurstDirection(entity, random);
        double directionX = baseDirection[0];
        double directionZ = baseDirection[1];
        double[] perpendicular = normalizeOrRandom(-directionZ, directionX, random);

        double horizontalSpeed = Math.sqrt(entity.field_1603 * entity.field_1603 + entity.field_1605 * entity.field_1605);
        double recentHorizontalDelta = Math.sqrt((entity.field_1600 - entity.field_1597) * (entity.field_1600 - entity.field_1597)
                + (entity.field_1602 - entity.field_1599) * (entity.field_1602 - entity.field_1599));
        double motionStrength = clampDouble(Math.max(horizontalSpeed, recentHorizontalDelta) / 0.42D, 0.0D, 1.0D);

        // A negative field_1604 adds 0.08 per unit, so a value of -0.5 gives 0.048. A value above
        // 0.02 adds 0.035 per unit, so 0.1 gives 0.0115.
        double verticalLift = 0.008D + Math.max(0.0D, -entity.field_1604) * 0.08D;
        if (entity.field_1604 > 0.02D) {
            verticalLift += entity.field_1604 * 0.035D;
        }

        int jetBursts = 2 + (motionStrength > 0.45D ? 1 : 0) + (motionStrength > 0.8D ? 1 : 0);
        int trailingDrips = 2 + (motionStrength < 0.2D ? 1 : 0);

        return new DeathSprayProfile(
                directionX,
                directionZ,
                perpendicular[0],
                perpendicular[1],
                motionStrength,
                0.03D + motionStrength * 0.016D,
                0.024D + motionStrength * 0.018D,
                0.44D - motionStrength * 0.10D,
                verticalLift,
                0.90D + motionStrength * 0.24D,
                0.018D + motionStrength * 0.012D,
                jetBursts,
                trailingDrips
        );
    }

    /**
     * Uses the reverse priority of resolveBurstDirection: the position change comes first, and
     * field_1603/field_1605 is used only when that change is below 0.015.
     */
    private static double[] resolveHitSprayDirection(class_127 entity, Random random) {
        double x = entity.field_1600 - entity.field_1597;
        double z = entity.field_1602 - entity.field_1599;

        double magnitude = Math.sqrt(x * x + z * z);
        if (magnitude < 0.015D) {
            x = entity.field_1603;
            z = entity.field_1605;
            magnitude = Math.sqrt(x * x + z * z);
        }

        if (magnitude < MIN_DIRECTION_MAGNITUDE) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            return new double[]{Math.cos(angle), Math.sin(angle)};
        }

        return new double[]{x / magnitude, z / magnitude};
    }

    /**
     * Returns a unit vector, or a random unit vector when the input is shorter than
     * MIN_DIRECTION_MAGNITUDE.
     */
    private static double[] normalizeOrRandom(double x, double z, Random random) {
        double magnitude = Math.sqrt(x * x + z * z);
        if (magnitude < MIN_DIRECTION_MAGNITUDE) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            return new double[]{Math.cos(angle), Math.sin(angle)};
        }

        return new double[]{x / magnitude, z / magnitude};
    }

    private static void playHitSound(class_127 entity) {
        class_18 world = entity.field_1596;
        if (world == null || world.field_214 == null) {
            return;
        }

        world.method_191(entity, FALLBACK_HIT_SOUND, 0.25F, 0.85F + world.field_214.nextFloat() * 0.3F);
    }

    /**
     * The minimum is checked first. Examples: clamp(15, 1, 11) returns 11, and clamp(-2, 0, 7)
     * returns 0.
     */
    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }

        return Math.min(value, max);
    }

    private static double clampDouble(double value, double min, double max) {
        if (value < min) {
            return min;
        }

        return Math.min(value, max);
    }

    /**
     * Uses field_130 of the field_1610 box when the box exists, and field_1601 otherwise.
     */
    private static double getEntityFeetY(class_127 entity) {
        class_25 box = entity.field_1610;
        if (box != null) {
            return box.field_130;
        }

        return entity.field_1601;
    }

    /**
     * Scans one block column downward from the start block to max(0, start - maxDropBlocks)
     * inclusive, so at most maxDropBlocks + 1 layers. It returns the top of the first qualifying
     * block. Ids of 0 or below and ids outside the class_17.field_1937 table are skipped, as are
     * blocks with null, method_893-true or non-method_1576 properties. A null world, a negative
     * drop or no hit returns NaN, which every caller checks.
     */
    private static double findGroundSurfaceY(class_18 world, double x, double startY, double z, int maxDropBlocks) {
        if (world == null || maxDropBlocks < 0) {
            return Double.NaN;
        }

        int blockX = class_189.method_645(x);
        int blockZ = class_189.method_645(z);
        int startBlockY = class_189.method_645(startY);
        int minY = Math.max(0, startBlockY - maxDropBlocks);

        for (int blockY = startBlockY; blockY >= minY; blockY--) {
            int blockId = world.method_1776(blockX, blockY, blockZ);
            if (blockId <= 0 || blockId >= class_17.field_1937.length) {
                continue;
            }

            class_17 block = class_17.field_1937[blockId];
            if (block == null || block.field_1900 == null || block.field_1900.method_893() || !block.method_1576()) {
                continue;
            }

            if (!canSupportTopStainSurface(world, block, blockX, blockY, blockZ)) {
                continue;
            }

            return getRenderedTopSurfaceY(world, block, blockX, blockY, blockZ);
        }

        return Double.NaN;
    }

    /**
     * class_17.field_1867 is always accepted and the three listed blocks always rejected. Other
     * blocks need a method_1624 box whose field_133 is no higher than blockY + 1.001 and whose
     * other two spans are each at least 0.98, so stains only sit on near-full tops.
     */
    private static boolean canSupportTopStainSurface(class_18 world, class_17 block, int blockX, int blockY, int blockZ) {
        if (block == class_17.field_1867) {
            return true;
        }

        if (block == class_17.field_1902 || block == class_17.field_1853 || block == class_17.field_1860) {
            return false;
        }

        class_25 cullingBox = block.method_1624(world, blockX, blockY, blockZ);
        if (cullingBox == null) {
            return false;
        }

        if (cullingBox.field_133 > blockY + 1.001D) {
            return false;
        }

        return (cullingBox.field_132 - cullingBox.field_129) >= 0.98D
                && (cullingBox.field_134 - cullingBox.field_131) >= 0.98D;
    }

    /**
     * For class_17.field_1867 the height comes from the low three bits of method_1778: meta 3
     * gives blockY + 4 / 8 = blockY + 0.5. Other blocks use their box's field_133, or blockY + 1
     * when there is no box.
     */
    private static double getRenderedTopSurfaceY(class_18 world, class_17 block, int blockX, int blockY, int blockZ) {
        if (block == class_17.field_1867) {
            int meta = world.method_1778(blockX, blockY, blockZ) & 0x7;
            return blockY + ((meta + 1) / 8.0D);
        }

        class_25 cullingBox = block.method_1624(world, blockX, blockY, blockZ);
        if (cullingBox != null) {
            return cullingBox.field_133;
        }

        return blockY + 1.0D;
    }

    /**
     * An immutable snapshot of one death's direction and tuning values. The burst, drip, splatter,
     * pool and residue steps read it and never change it.
     */
    private static final class DeathSprayProfile {
        private final double directionX;
        private final double directionZ;
        private final double perpendicularX;
        private final double perpendicularZ;
        private final double motionStrength;
        private final double forwardBurstMin;
        private final double forwardBurstRange;
        private final double lateralSpread;
        private final double verticalLift;
        private final double verticalScatter;
        private final double dripForwardRange;
        private final int jetBursts;
        private final int trailingDrips;

        private DeathSprayProfile(
                double directionX,
                double directionZ,
                double perpendicularX,
                double perpendicularZ,
                double motionStrength,
                double forwardBurstMin,
                double forwardBurstRange,
                double lateralSpread,
                double verticalLift,
                double verticalScatter,
                double dripForwardRange,
                int jetBursts,
                int trailingDrips
        ) {
            this.directionX = directionX;
            this.directionZ = directionZ;
            this.perpendicularX = perpendicularX;
            this.perpendicularZ = perpendicularZ;
            this.motionStrength = motionStrength;
            this.forwardBurstMin = forwardBurstMin;
            this.forwardBurstRange = forwardBurstRange;
            this.lateralSpread = lateralSpread;
            this.verticalLift = verticalLift;
            this.verticalScatter = verticalScatter;
            this.dripForwardRange = dripForwardRange;
            this.jetBursts = jetBursts;
            this.trailingDrips = trailingDrips;
        }
    }
}
