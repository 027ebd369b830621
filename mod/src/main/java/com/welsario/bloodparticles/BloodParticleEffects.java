/*
 * Turns damage and death events for an entity into blood particles sent to its world through
 * method_178. A hit passes config checks, then sprays drip particles around the body, launches a
 * smaller set of drips and, on a chance roll, lays ground splatters in one of four spread
 * patterns. A death first builds a DeathSprayProfile from the entity's recent movement. That same
 * profile and random source then drive a directional burst, a fixed-base set of drips, and ground
 * stains: a central pool, forward and trailing splatters, and residue behind. Each ground stain is
 * placed by scanning down for a block top that can hold it, and is dropped when none is found.
 */
package com.welsario.bloodparticles;

import java.util.Random;

import net.minecraft.class_127;
import net.minecraft.class_17;
import net.minecraft.class_18;
import net.minecraft.class_189;
import net.minecraft.class_25;
import net.minecraft.class_54;

public final class BloodParticleEffects {
    /**
     * Particle id for every airborne particle here: hit sprays, hit drips, the death burst and
     * death drips.
     */
    private static final String BLOOD_DRIP_PARTICLE = "bloodparticles_b173:drip";
    /**
     * Particle id for ground stains; spawnSplatter is the only place it is sent.
     */
    private static final String BLOOD_SPLATTER_PARTICLE = "bloodparticles_b173:splatter";
    /**
     * Sound id played by playHitSound.
     */
    private static final String FALLBACK_HIT_SOUND = "damage.hurtflesh";
    /**
     * Length below which a 2D direction counts as zero. resolveBurstDirection,
     * resolveHitSprayDirection and normalizeOrRandom then fall back to a random unit vector, and
     * the rear splatter style falls back to (1, 0).
     */
    private static final double MIN_DIRECTION_MAGNITUDE = 0.0001D;

    /**
     * Static-only holder; the private constructor keeps it from being instantiated.
     */
    private BloodParticleEffects() {
    }

    /**
     * Entry point for a hit. A null entity, a zero or negative amount, a disabled category or a
     * null field_1596 world produce nothing. Otherwise the spray runs before the drips, and the
     * drips may also lay ground splatters.
     */
    public static void onLivingEntityDamaged(class_127 entity, int amount) {
        if (entity == null || amount <= 0 || !isEnabledFor(entity)) {
            return;
        }

        class_18 world = entity.field_1596;
        if (world == null) {
            return;
        }

        spawnBloodParticles(entity, amount);
        spawnBloodDrips(entity, amount);
    }

    /**
     * Entry point for a death. Unlike the hit path, lastDamageAmount is not checked here; the
     * burst and splatter counts treat a negative value as zero through Math.max.
     */
    public static void onLivingEntityDied(class_127 entity, int lastDamageAmount) {
        if (entity == null || !isEnabledFor(entity)) {
            return;
        }

        class_18 world = entity.field_1596;
        if (world == null) {
            return;
        }

        // One random source is shared by the profile and all three spawners so they draw from one
        // sequence; a fresh Random stands in when the world's field_214 is null.
        Random random = world.field_214 == null ? new Random() : world.field_214;
        // The profile is built once so the burst, drips and stains all lean the same way.
        DeathSprayProfile profile = resolveDeathSprayProfile(entity, random);
        spawnDeathBurst(entity, lastDamageAmount, random, profile);
        spawnDeathDrips(entity, random, profile);
        spawnDeathSplatters(entity, lastDamageAmount, random, profile);
    }

    /**
     * Entities that are class_54 instances follow PLAYER_BLOOD_ENABLED; every other entity follows
     * MOB_BLOOD_ENABLED.
     */
    private static boolean isEnabledFor(class_127 entity) {
        if (entity instanceof class_54) {
            return BloodParticlesConfig.PLAYER_BLOOD_ENABLED;
        }
        return BloodParticlesConfig.MOB_BLOOD_ENABLED;
    }

    private static void spawnBloodParticles(class_127 entity, int amount) {
        class_18 world = entity.field_1596;
        if (world == null) {
            return;
        }

        // Most of the blood lands close to the model.
        int count = BloodParticlesConfig.BASE_PARTICLE_COUNT + (int) Math.ceil(amount * BloodParticlesConfig.DAMAGE_SCALING_MULTIPLIER);
        // Count is the base plus the damage times DAMAGE_SCALING_MULTIPLIER rounded up, then
        // scaled and clamped by two limits. A base of 4, a multiplier of 0.5 and amount 3 give 4 +
        // ceil(1.5) = 6 before scaling. The lower bound of 1 keeps at least one particle unless a
        // scaled limit falls below 1, because clamp applies the upper bound last.
        count = BloodParticlesConfig.scaleCount(count);
        count = clamp(count, 1, BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_PARTICLE_COUNT));
        count = clamp(count, 1, BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_PARTICLES_PER_DAMAGE_EVENT));
        Random random = world.field_214 == null ? new Random() : world.field_214;
        // Spawn height is half of field_1633, floored at 0.2, so very small entities still get
        // particles above their origin; horizontalRadius likewise floors field_1632 at 0.2.
        double height = Math.max(0.2D, entity.field_1633 * 0.5D);
        double horizontalRadius = Math.max(0.2D, entity.field_1632);
        double eligibleRadius = horizontalRadius * BloodParticlesConfig.PARTICLE_SPREAD;

        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            double radialX = Math.cos(angle);
            double radialZ = Math.sin(angle);
            // The square root of a uniform draw pushes samples outward so they cover the disc
            // evenly by area, and the 0.34 offset leaves a hole in the middle. The scale runs from
            // 0.34 to 1.0, so with eligibleRadius 0.6 the radius spans 0.6 × 0.34 × 0.7 ≈ 0.14 to
            // 0.42.
            double radiusScale = 0.34D + Math.sqrt(random.nextDouble()) * 0.66D;
            // Visual particles are pulled in closer to the model.
            double radius = eligibleRadius * radiusScale * 0.7D;
            // A jitter of up to ±11% of horizontalRadius on each axis breaks up the ring.
            double x = entity.field_1600 + radialX * radius + (random.nextDouble() - 0.5D) * horizontalRadius * 0.22D;
            // The draw minus 0.35 leans upward: it spans -0.35 to 0.65 of field_1633 × 0.58 around
            // the spawn height.
            double y = entity.field_1601 + height + (random.nextDouble() - 0.35D) * entity.field_1633 * 0.58D;
            double z = entity.field_1602 + radialZ * radius + (random.nextDouble() - 0.5D) * horizontalRadius * 0.22D;
            // Moderate outward drift.
            double outward = BloodParticlesConfig.PARTICLE_OUTWARD_VELOCITY * (0.55D + random.nextDouble() * 0.9D);
            double scatter = BloodParticlesConfig.PARTICLE_VELOCITY * 0.32D;
            double motionX = radialX * outward + (random.nextDouble() - 0.5D) * scatter;
            // With gravitational particles the upward speed is 0.72 to 1.2 times
            // PARTICLE_UPWARD_VELOCITY; otherwise vertical motion is a small jitter from -0.25 to
            // 0.75 of the scaled velocity, mostly upward.
            double motionY = BloodParticlesConfig.hasGravitationalParticles()
                    ? (0.72D + random.nextDouble() * 0.48D) * BloodParticlesConfig.PARTICLE_UPWARD_VELOCITY
                    : (random.nextDouble() - 0.25D) * BloodParticlesConfig.PARTICLE_VELOCITY * 0.42D;
            double motionZ = radialZ * outward + (random.nextDouble() - 0.5D) * scatter;
            world.method_178(BLOOD_DRIP_PARTICLE, x, y, z, motionX, motionY, motionZ);
        }
    }

    private static void spawnBloodDrips(class_127 entity, int amount) {
        class_18 world = entity.field_1596;
        if (world == null) {
            return;
        }

        Random random = world.field_214 == null ? new Random() : world.field_214;
        // Integer division adds one drip per three damage, so amount 7 adds 2. The lower clamp
        // bound is 0, so a hit may spawn no drips.
        int dripCount = BloodParticlesConfig.BASE_DRIP_COUNT + amount / 3;
        dripCount = BloodParticlesConfig.scaleCount(dripCount);
        dripCount = clamp(dripCount, 0, BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_DRIP_COUNT));
        double horizontalRadius = Math.max(0.2D, entity.field_1632);
        // Drips start between 20% and 85% of field_1633 above field_1601, with floors of 0.15 and
        // 0.25. The y draw uses a span of at least 0.1, so a tiny entity still gets vertical
        // variety.
        double minLiftedY = entity.field_1601 + Math.max(0.15D, entity.field_1633 * 0.2D);
        double maxLiftedY = entity.field_1601 + Math.max(0.25D, entity.field_1633 * 0.85D);

        for (int i = 0; i < dripCount; i++) {
            // Each drip slot rolls separately, and a roll above the scaled DRIP_SPAWN_CHANCE skips
            // it, so the emitted number averages dripCount times that chance.
            if (random.nextDouble() > BloodParticlesConfig.scaleChance(BloodParticlesConfig.DRIP_SPAWN_CHANCE)) {
                continue;
            }

            double angle = random.nextDouble() * Math.PI * 2.0D;
            double radialX = Math.cos(angle);
            double radialZ = Math.sin(angle);
            // Same area-even radius as the spray, spanning 0.28 to 1.0 of the spread radius and
            // then pulled in to two thirds.
            double radius = horizontalRadius * BloodParticlesConfig.PARTICLE_SPREAD * (0.28D + Math.sqrt(random.nextDouble()) * 0.72D) * 0.66D;
            double x = entity.field_1600 + radialX * radius + (random.nextDouble() - 0.5D) * horizontalRadius * 0.18D;
            double y = minLiftedY + random.nextDouble() * Math.max(0.1D, maxLiftedY - minLiftedY);
            double z = entity.field_1602 + radialZ * radius + (random.nextDouble() - 0.5D) * horizontalRadius * 0.18D;
            double outward = BloodParticlesConfig.DRIP_OUTWARD_VELOCITY * (0.48D + random.nextDouble() * 0.82D);
            double scatter = BloodParticlesConfig.DRIP_VELOCITY * 0.3D;
            double motionX = radialX * outward + (random.nextDouble() - 0.5D) * scatter;
            double motionY = BloodParticlesConfig.hasGravitationalParticles()
                    ? (0.7D + random.nextDouble() * 0.5D) * BloodParticlesConfig.DRIP_UPWARD_VELOCITY
                    : (random.nextDouble() - 0.35D) * BloodParticlesConfig.DRIP_VELOCITY * 0.5D;
            double motionZ = radialZ * outward + (random.nextDouble() - 0.5D) * scatter;
            world.method_178(BLOOD_DRIP_PARTICLE, x, y, z, motionX, motionY, motionZ);
        }
        // Ground splatters appear only on some hits.
        if (random.nextDouble() <= BloodParticlesConfig.scaleChance(BloodParticlesConfig.SPLATTER_SPAWN_CHANCE)) {
            spawnImpactSplatters(entity, amount, random);
        }
    }

    /**
     * Lays ground stains for one hit. The count is the base plus a quarter of the damage, then
     * scaled and clamped by the per-event and overall splatter limits. One spread style is drawn
     * per call, so every stain from a hit shares a pattern. The direction from
     * resolveHitSprayDirection orients styles 1 to 3.
     */
    private static void spawnImpactSplatters(class_127 entity, int amount, Random random) {
        int splatterCount = BloodParticlesConfig.BASE_SPLATTER_COUNT + Math.max(0, amount / 4);
        splatterCount = BloodParticlesConfig.scaleCount(splatterCount);
        splatterCount = clamp(splatterCount, 0, BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_SPLATTERS_PER_DAMAGE_EVENT));
        splatterCount = clamp(splatterCount, 0, BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_SPLATTER_COUNT));
        double horizontalRadius = Math.max(0.2D, entity.field_1632);
        double feetY = getEntityFeetY(entity);
        double[] hitFront = resolveHitSprayDirection(entity, random);
        double frontX = hitFront[0];
        double frontZ = hitFront[1];
        // One of four styles, each equally likely.
        int spreadStyle = random.nextInt(4);

        for (int i = 0; i < splatterCount; i++) {
            // Only the first stain can be large, and only for hits of 5 or more, with a 55%
            // chance.
            boolean large = amount >= 5 && i == 0 && random.nextDouble() < 0.55D;
            double x;
            double z;
            double spreadX;
            double spreadZ;
            double styleSize;
            if (spreadStyle == 0) {
                // Omnidirectional: ring around the body.
                double angle = random.nextDouble() * Math.PI * 2.0D;
                // Ring stains land between 0.12 and 1.0 of the splatter radius, and large ones
                // drift 1.5 times faster outward.
                double ring = (0.12D + random.nextDouble() * 0.88D) * horizontalRadius * BloodParticlesConfig.SPLATTER_RADIUS;
                double radialX = Math.cos(angle);
                double radialZ = Math.sin(angle);
                x = entity.field_1600 + radialX * ring;
                z = entity.field_1602 + radialZ * ring;
                double outward = (0.004D + random.nextDouble() * 0.014D) * (large ? 1.5D : 1.0D);
                spreadX = radialX * outward;
                spreadZ = radialZ * outward;
                styleSize = 0.88D + random.nextDouble() * 0.34D;
            } else if (spreadStyle == 1) {
                // Cone: narrower arc in front of the model.
                double coneSpread = 0.22D + random.nextDouble() * 0.95D;
                double coneAngle = (random.nextDouble() - 0.5D) * 0.75D;
                // The front vector is a unit vector, so (frontX, frontZ) and (-frontZ, frontX) are
                // perpendicular. coneSpread is at least 0.22 along the front, so the norm is never
                // zero. Spread 0.6 and angle 0.3 give a norm of about 0.67, about 27 degrees off
                // the hit direction.
                double coneDirX = frontX * coneSpread - frontZ * coneAngle;
                double coneDirZ = frontZ * coneSpread + frontX * coneAngle;
                double norm = Math.sqrt(coneDirX * coneDirX + coneDirZ * coneDirZ);
                coneDirX /= norm;
                coneDirZ /= norm;
                double ring = (0.18D + random.nextDouble() * 0.82D) * horizontalRadius * BloodParticlesConfig.SPLATTER_RADIUS;
                x = entity.field_1600 + coneDirX * ring;
                z = entity.field_1602 + coneDirZ * ring;
                double outward = 0.01D + random.nextDouble() * 0.018D;
                spreadX = coneDirX * outward;
                spreadZ = coneDirZ * outward;
                styleSize = 0.92D + random.nextDouble() * 0.42D;
            } else if (spreadStyle == 2) {
                // Strip: roughly line-like, but still slightly mixed for organic variation.
                double side = random.nextBoolean() ? 1.0D : -1.0D;
                // The side is chosen at random, so strips fall to either side of the hit
                // direction.
                double perpX = -frontZ * side;
                double perpZ = frontX * side;
                double lineBias = 0.12D + random.nextDouble() * 0.6D;
                double lateral = 0.24D + random.nextDouble() * 0.62D;
                double stripDirX = frontX * lineBias + perpX * lateral;
                double stripDirZ = frontZ * lineBias + perpZ * lateral;
                // The two parts are orthogonal, so the norm is sqrt(lineBias² + lateral²): 0.3 and
                // 0.4 give 0.5, and the strip leans about 53 degrees sideways.
                double norm = Math.sqrt(stripDirX * stripDirX + stripDirZ * stripDirZ);
                stripDirX /= norm;
                stripDirZ /= norm;
                double ring = (0.15D + random.nextDouble() * 0.78D) * horizontalRadius * BloodParticlesConfig.SPLATTER_RADIUS;
                x = entity.field_1600 + stripDirX * ring;
                z = entity.field_1602 + stripDirZ * ring;
                double outward = 0.008D + random.nextDouble() * 0.016D;
                spreadX = stripDirX * outward;
                spreadZ = stripDirZ * outward;
                styleSize = 0.84D + random.nextDouble() * 0.38D;
            } else {
                // Rear/side weighted: pushes blood away from the hit direction.
                double rearBias = 0.08D + random.nextDouble() * 0.38D;
                double sideBias = (random.nextDouble() - 0.5D) * 1.05D;
                double rearDirX = -frontX * rearBias - frontZ * sideBias;
                double rearDirZ = -frontZ * rearBias + frontX * sideBias;
                // When the combined vector is shorter than MIN_DIRECTION_MAGNITUDE, the rear style
                // uses (1, 0) rather than dividing by a near-zero norm.
                double norm = Math.sqrt(rearDirX * rearDirX + rearDirZ * rearDirZ);
                if (norm < MIN_DIRECTION_MAGNITUDE) {
                    rearDirX = 1.0D;
                    rearDirZ = 0.0D;
                } else {
                    rearDirX /= norm;
                    rearDirZ /= norm;
                }
                // Rear stains stay closer to the body, at 0.08 to 0.6 of the splatter radius.
                double ring = (0.08D + random.nextDouble() * 0.52D) * horizontalRadius * BloodParticlesConfig.SPLATTER_RADIUS;
                x = entity.field_1600 + rearDirX * ring;
                z = entity.field_1602 + rearDirZ * ring;
                double outward = 0.004D + random.nextDouble() * 0.012D;
                spreadX = rearDirX * outward;
                spreadZ = rearDirZ * outward;
                styleSize = 0.76D + random.nextDouble() * 0.28D;
            }

            // The downward search starts a quarter block above the value from getEntityFeetY and
            // covers SPLATTER_GROUND_SEARCH_BLOCKS rows below it. A NaN result means no usable
            // surface, and that stain is skipped.
            double splatY = findGroundSurfaceY(
                    entity.field_1596,
                    x,
                    feetY + 0.25D,
                    z,
                    BloodParticlesConfig.SPLATTER_GROUND_SEARCH_BLOCKS
            );
            if (Double.isNaN(splatY)) {
                continue;
            }

            spawnSplatter(entity.field_1596, random, x, splatY, z, large, styleSize, spreadX, spreadZ);
        }
    }

    /**
     * Sprays the death burst along the profile direction. Its count is DEATH_PARTICLE_COUNT plus
     * the non-negative damage, scaled and clamped by MAX_DEATH_PARTICLE_COUNT and
     * MAX_TOTAL_EFFECTS_PER_ENTITY_TICK. There is no world null check here, so it relies on
     * onLivingEntityDied having checked field_1596.
     */
    private static void spawnDeathBurst(class_127 entity, int amount, Random random, DeathSprayProfile profile) {
        class_18 world = entity.field_1596;
        int particleCount = BloodParticlesConfig.DEATH_PARTICLE_COUNT + Math.max(0, amount);
        particleCount = BloodParticlesConfig.scaleCount(particleCount);
        particleCount = clamp(particleCount, 0, BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_DEATH_PARTICLE_COUNT));
        particleCount = clamp(particleCount, 0, BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_TOTAL_EFFECTS_PER_ENTITY_TICK));

        for (int i = 0; i < particleCount; i++) {
            double x = entity.field_1600 + (random.nextDouble() - 0.5D) * entity.field_1632 * BloodParticlesConfig.DEATH_PARTICLE_SPREAD;
            double y = entity.field_1601 + random.nextDouble() * Math.max(0.25D, entity.field_1633);
            double z = entity.field_1602 + (random.nextDouble() - 0.5D) * entity.field_1632 * BloodParticlesConfig.DEATH_PARTICLE_SPREAD;
            // Forward speed runs from forwardBurstMin to forwardBurstMin plus forwardBurstRange.
            // Sideways speed along the perpendicular narrows as motionStrength grows, because
            // lateralSpread shrinks.
            double forward = profile.forwardBurstMin + random.nextDouble() * profile.forwardBurstRange;
            double lateral = (random.nextDouble() - 0.5D) * BloodParticlesConfig.DEATH_PARTICLE_VELOCITY * profile.lateralSpread;
            double scatter = BloodParticlesConfig.DEATH_PARTICLE_VELOCITY * 0.32D;
            double motionX = profile.directionX * forward + profile.perpendicularX * lateral
                    + (random.nextDouble() - 0.5D) * scatter;
            double motionY = BloodParticlesConfig.hasGravitationalParticles()
                    ? (0.72D + random.nextDouble() * 0.5D) * BloodParticlesConfig.DEATH_PARTICLE_UPWARD_VELOCITY * profile.verticalScatter
                    : profile.verticalLift + (random.nextDouble() - 0.22D) * BloodParticlesConfig.DEATH_PARTICLE_VELOCITY * profile.verticalScatter;
            double motionZ = profile.directionZ * forward + profile.perpendicularZ * lateral
                    + (random.nextDouble() - 0.5D) * scatter;

            // The first jetBursts particles get an extra forward push of 0.016 to 0.036 per axis
            // unit. Without gravity their vertical motion is damped to 45% to 65% instead.
            if (i < profile.jetBursts) {
                motionX += profile.directionX * (0.016D + random.nextDouble() * 0.02D);
                if (BloodParticlesConfig.hasGravitationalParticles()) {
                    motionY += 0.012D + random.nextDouble() * 0.014D;
                } else {
                    motionY *= 0.45D + random.nextDouble() * 0.2D;
                }
                motionZ += profile.directionZ * (0.016D + random.nextDouble() * 0.02D);
            } else if (i > particleCount * 3 / 4 && random.nextDouble() < 0.45D) {
                motionX -= profile.directionX * (0.004D + random.nextDouble() * 0.008D);
                motionZ -= profile.directionZ * (0.004D + random.nextDouble() * 0.008D);
            }

            world.method_178(BLOOD_DRIP_PARTICLE, x, y, z, motionX, motionY, motionZ);
        }
    }

    /**
     * Death drips start from a fixed base of 24 before scaling and MAX_DEATH_DRIP_COUNT,
     * regardless of damage. Like the burst, this method uses field_1596 without a null check.
     */
    private static void spawnDeathDrips(class_127 entity, Random random, DeathSprayProfile profile) {
        class_18 world = entity.field_1596;
        int dripCount = 24;
        dripCount = BloodParticlesConfig.scaleCount(dripCount);
        dripCount = clamp(dripCount, 0, BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_DEATH_DRIP_COUNT));

        for (int i = 0; i < dripCount; i++) {
            double x = entity.field_1600 + (random.nextDouble() - 0.5D) * entity.field_1632 * BloodParticlesConfig.DEATH_PARTICLE_SPREAD;
            double y = entity.field_1601 + random.nextDouble() * Math.max(0.25D, entity.field_1633);
            double z = entity.field_1602 + (random.nextDouble() - 0.5D) * entity.field_1632 * BloodParticlesConfig.DEATH_PARTICLE_SPREAD;
            // The forward push is only 0 to dripForwardRange, far weaker than the burst, so drips
            // stay near the body.
            double dripForward = random.nextDouble() * profile.dripForwardRange;
            double dripLateral = (random.nextDouble() - 0.5D) * BloodParticlesConfig.DEATH_PARTICLE_VELOCITY * 0.38D;
            double dripScatter = BloodParticlesConfig.DEATH_PARTICLE_VELOCITY * 0.2D;
            double motionX = profile.directionX * dripForward + profile.perpendicularX * dripLateral
                    + (random.nextDouble() - 0.5D) * dripScatter;
            double motionY = BloodParticlesConfig.hasGravitationalParticles()
                    ? (0.62D + random.nextDouble() * 0.44D) * BloodParticlesConfig.DEATH_PARTICLE_UPWARD_VELOCITY
                    : (random.nextDouble() - 0.35D) * BloodParticlesConfig.DEATH_PARTICLE_VELOCITY * 0.5D;
            double motionZ = profile.directionZ * dripForward + profile.perpendicularZ * dripLateral
                    + (random.nextDouble() - 0.5D) * dripScatter;

            // The first trailingDrips drips each have a 65% chance of a small backward pull.
            if (i < profile.trailingDrips && random.nextDouble() < 0.65D) {
                motionX -= profile.directionX * (0.006D + random.nextDouble() * 0.01D);
                motionZ -= profile.directionZ * (0.006D + random.nextDouble() * 0.01D);
            }

            world.method_178(BLOOD_DRIP_PARTICLE, x, y, z, motionX, motionY, motionZ);
        }
    }

    /**
     * Lays death stains in three stages: a central pool under the entity, then forward and
     * trailing splatters, then residue behind. Every ground search here scans 6 rows below its
     * start.
     */
    private static void spawnDeathSplatters(class_127 entity, int amount, Random random, DeathSprayProfile profile) {
        class_18 world = entity.field_1596;
        if (world == null) {
            return;
        }

        double feetY = getEntityFeetY(entity);
        double centerSplatY = findGroundSurfaceY(
                world,
                entity.field_1600,
                feetY + 0.25D,
                entity.field_1602,
                6
        );
        // Without ground under the center the pool is skipped, but the surrounding splatters still
        // each search on their own.
        if (!Double.isNaN(centerSplatY)) {
            spawnDeathCentralPool(world, random, entity, centerSplatY, profile);
        }

        int splatterCount = BloodParticlesConfig.DEATH_SPLATTER_COUNT + Math.max(0, amount / 2);
        splatterCount = BloodParticlesConfig.scaleCount(splatterCount);
        // Capped at 18 after scaling, then by the per-tick total.
        splatterCount = clamp(splatterCount, 0, BloodParticlesConfig.scaleLimit(18));
        splatterCount = clamp(splatterCount, 0, BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_TOTAL_EFFECTS_PER_ENTITY_TICK));
        // The spread radius widens with motion: field_1632 of 0.6 and motionStrength 0.5 give 0.6
        // × (1.23 + 0.08) ≈ 0.79.
        double horizontalRadius = Math.max(0.55D, entity.field_1632)
                * (1.23D + profile.motionStrength * 0.16D);
        // About two thirds lead forward, with at least three: 9 stains give 6 forward and 3
        // trailing, while 3 stains are all forward.
        int forwardCount = Math.max(3, splatterCount * 2 / 3);

        for (int i = 0; i < splatterCount; i++) {
            double directionX;
            double directionZ;
            if (i < forwardCount) {
                double forward = 0.78D + random.nextDouble() * (0.68D + profile.motionStrength * 0.18D);
                double lateral = (random.nextDouble() - 0.5D) * (0.55D - profile.motionStrength * 0.08D);
                directionX = profile.directionX * forward + profile.perpendicularX * lateral;
                directionZ = profile.directionZ * forward + profile.perpendicularZ * lateral;
            } else {
                double trailingSpread = 0.12D + random.nextDouble() * 0.4D;
                double trailingLateral = (random.nextDouble() - 0.5D) * 1.1D;
                directionX = -profile.directionX * trailingSpread + profile.perpendicularX * trailingLateral;
                directionZ = -profile.directionZ * trailingSpread + profile.perpendicularZ * trailingLateral;
            }

            // Forward and trailing mixes can cancel out, so a near-zero result becomes a random
            // unit direction.
            double[] normalized = normalizeOrRandom(directionX, directionZ, random);
            directionX = normalized[0];
            directionZ = normalized[1];

            double radiusScale = 0.18D + random.nextDouble() * 0.82D;
            // The first two stains stay near the center at 55% radius and are always large. Other
            // forward stains reach out to 1.3 times the radius, and trailing ones shrink to 0.62
            // to 0.8.
            if (i < 2) {
                radiusScale *= 0.55D;
            } else if (i < forwardCount) {
                radiusScale *= 1.04D + random.nextDouble() * 0.26D;
            } else {
                radiusScale *= 0.62D + random.nextDouble() * 0.18D;
            }
            double radius = horizontalRadius * radiusScale;

            double x = entity.field_1600 + directionX * radius
                    + (random.nextDouble() - 0.5D) * 0.18D;
            double z = entity.field_1602 + directionZ * radius
                    + (random.nextDouble() - 0.5D) * 0.18D;
            boolean large = i < 2 || random.nextDouble() < BloodParticlesConfig.scaleChance(BloodParticlesConfig.DEATH_LARGE_STAIN_CHANCE);
            double splatY = findGroundSurfaceY(
                    world,
                    x,
                    feetY + 0.25D,
                    z,
                    6
            );
            if (Double.isNaN(splatY)) {
                continue;
            }

            // Size and drift both grow for large stains and for forward ones, and forward drift
            // also scales with motionStrength.
            double spawnScale = large
                    ? 1.12D + random.nextDouble() * 0.5D
                    : 0.88D + random.nextDouble() * 0.32D;
            if (i < forwardCount) {
                spawnScale *= 1.04D + random.nextDouble() * 0.14D;
            } else {
                spawnScale *= 0.82D + random.nextDouble() * 0.12D;
            }
            double spread = large
                    ? 0.018D + random.nextDouble() * 0.028D
                    : 0.01D + random.nextDouble() * 0.018D;
            if (i < forwardCount) {
                spread *= 1.1D + profile.motionStrength * 0.25D;
            }

            spawnSplatter(
                    world,
                    random,
                    x,
                    splatY,
                    z,
                    large,
                    spawnScale,
                    directionX * spread,
                    directionZ * spread
            );
        }

        // Residue spreads over half the splatter radius behind the entity.
        spawnTrailingDeathResidue(entity, random, profile, feetY, horizontalRadius * 0.5D);
    }

    /**
     * Convenience overload: picks a random drift direction, gives large stains a stronger minimum
     * push, and delegates with scale 1.0.
     */
    private static void spawnSplatter(
            class_18 world,
            Random random,
            double x,
            double y,
            double z,
            boolean large
    ) {
        // Small outward drift in a random direction.
        double angle = random.nextDouble() * Math.PI * 2.0D;
        double motionStrength = large ? 0.008D + random.nextDouble() * 0.018D : random.nextDouble() * 0.02D;
        double motionX = Math.cos(angle) * motionStrength;
        double motionZ = Math.sin(angle) * motionStrength;
        spawnSplatter(world, random, x, y, z, large, 1.0D, motionX, motionZ);
    }

    /**
     * Every stain is sent from here. No vertical motion is passed: motionX and motionZ fill the
     * last two slots.
     */
    private static void spawnSplatter(
            class_18 world,
            Random random,
            double x,
            double y,
            double z,
            boolean large,
            double scaleMultiplier,
            double motionX,
            double motionZ
    ) {
        if (world == null) {
            return;
        }
        // The splatter particle takes its size in the first velocity slot.
        double baseSize = BloodParticlesConfig.MIN_SPLATTER_SIZE
                + random.nextDouble() * (BloodParticlesConfig.MAX_SPLATTER_SIZE - BloodParticlesConfig.MIN_SPLATTER_SIZE);
        // A stain is large when the caller asks for it or, failing that, on the scaled
        // LARGE_SPLATTER_CHANCE roll. Either way the base size is multiplied by
        // LARGE_SPLATTER_SIZE_MULTIPLIER before the caller's scaleMultiplier and scaleSize apply.
        double size = (large || random.nextDouble() < BloodParticlesConfig.scaleChance(BloodParticlesConfig.LARGE_SPLATTER_CHANCE))
                ? baseSize * BloodParticlesConfig.LARGE_SPLATTER_SIZE_MULTIPLIER
                : baseSize;
        size = BloodParticlesConfig.scaleSize(size * scaleMultiplier);
        world.method_178(BLOOD_SPLATTER_PARTICLE, x, y, z, size, motionX, motionZ);
    }

    /**
     * Places the pool: one large stain at the center with scale 1.75 to 2.1 and a ±0.04 jitter,
     * and with 85% chance a second large stain 0.22 blocks against the profile direction. Both
     * drift forward along the profile and use groundY from the center search; the second stain
     * gets no search of its own.
     */
    private static void spawnDeathCentralPool(
            class_18 world,
            Random random,
            class_127 entity,
            double groundY,
            DeathSprayProfile profile
    ) {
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
     * Lays one or two small stains behind the entity along the negated profile direction. Each is
     * searched for ground separately and drifts further backward.
     */
    private static void spawnTrailingDeathResidue(
            class_127 entity,
            Random random,
            DeathSprayProfile profile,
            double feetY,
            double horizontalRadius
    ) {
        class_18 world = entity.field_1596;
        if (world == null) {
            return;
        }

        int trailingCount = 1 + random.nextInt(2);
        for (int i = 0; i < trailingCount; i++) {
            // Distance runs from 0.18 to 0.18 plus the given radius, which the caller passes as
            // half the splatter radius.
            double distance = 0.18D + random.nextDouble() * horizontalRadius;
            double lateral = (random.nextDouble() - 0.5D) * 0.34D;
            double x = entity.field_1600 - profile.directionX * distance
                    + profile.perpendicularX * lateral;
            double z = entity.field_1602 - profile.directionZ * distance
                    + profile.perpendicularZ * lateral;
            double splatY = findGroundSurfaceY(
                    world,
                    x,
                    feetY + 0.25D,
                    z,
                    6
            );
            if (Double.isNaN(splatY)) {
                continue;
            }

            double spawnScale = 0.72D + random.nextDouble() * 0.18D;
            double spread = 0.004D + random.nextDouble() * 0.008D;
            spawnSplatter(
                    world,
                    random,
                    x,
                    splatY,
                    z,
                    false,
                    spawnScale,
                    -profile.directionX * spread,
                    -profile.directionZ * spread
            );
        }
    }

    /**
     * Picks the death spray direction in the horizontal plane. It prefers the
     * field_1603/field_1605 pair; when that is shorter than 0.025 it uses the difference between
     * field_1600/field_1602 and field_1597/field_1599. When both are near zero it picks a random
     * angle, so the result is always a unit vector.
     */
    private static double[] resolveBurstDirection(class_127 entity, Random random) {
        double directionX = entity.field_1603;
        double directionZ = entity.field_1605;
        double magnitude = Math.sqrt(directionX * directionX + directionZ * directionZ);
        if (magnitude < 0.025D) {
            directionX = entity.field_1600 - entity.field_1597;
            directionZ = entity.field_1602 - entity.field_1599;
            magnitude = Math.sqrt(directionX * directionX + directionZ * directionZ);
        }

        if (magnitude < MIN_DIRECTION_MAGNITUDE) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            return new double[]{Math.cos(angle), Math.sin(angle)};
        }

        return new double[]{directionX / magnitude, directionZ / magnitude};
    }

    /**
     * motionStrength is the larger of the field_1603/field_1605 length and the recent position
     * change, divided by 0.42 and clamped to 0..1. For example, 0.21 gives 0.5, so jetBursts is 3,
     * trailingDrips 2, forwardBurstMin 0.038, forwardBurstRange 0.033, lateralSpread 0.39,
     * verticalScatter 1.02 and dripForwardRange 0.024.
     */
    private static DeathSprayProfile resolveDeathSprayProfile(class_127 entity, Random random) {
        double[] direction = resolveBurstDirection(entity, random);
        double directionX = direction[0];
        double directionZ = direction[1];
        // Rotating the unit direction by 90 degrees gives the perpendicular used for sideways
        // spread.
        double[] perpendicular = normalizeOrRandom(-directionZ, directionX, random);
        double speed = Math.sqrt(entity.field_1603 * entity.field_1603 + entity.field_1605 * entity.field_1605);
        double recentDisplacement = Math.sqrt(
                (entity.field_1600 - entity.field_1597) * (entity.field_1600 - entity.field_1597)
                        + (entity.field_1602 - entity.field_1599) * (entity.field_1602 - entity.field_1599)
        );
        double motionStrength = clampDouble(Math.max(speed, recentDisplacement) / 0.42D, 0.0D, 1.0D);
        // verticalLift grows by 0.08 per unit of negative field_1604, and by 0.035 per unit of
        // positive field_1604 above 0.02; field_1604 of -0.5 gives 0.048.
        double verticalLift = 0.008D + Math.max(0.0D, -entity.field_1604) * 0.08D;
        if (entity.field_1604 > 0.02D) {
            verticalLift += entity.field_1604 * 0.035D;
        }
        // Strong motion adds jets, one above 0.45 and another above 0.8, for two to four in all.
        // Motion below 0.2 adds a third trailing drip.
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
                0.9D + motionStrength * 0.24D,
                0.018D + motionStrength * 0.012D,
                jetBursts,
                trailingDrips
        );
    }

    /**
     * Orients hit splatters with the opposite priority from resolveBurstDirection: position change
     * first with a lower 0.015 threshold, then the field_1603/field_1605 pair, then a random
     * angle.
     */
    private static double[] resolveHitSprayDirection(class_127 entity, Random random) {
        double directionX = entity.field_1600 - entity.field_1597;
        double directionZ = entity.field_1602 - entity.field_1599;
        double magnitude = Math.sqrt(directionX * directionX + directionZ * directionZ);
        if (magnitude < 0.015D) {
            directionX = entity.field_1603;
            directionZ = entity.field_1605;
            magnitude = Math.sqrt(directionX * directionX + directionZ * directionZ);
        }

        if (magnitude < MIN_DIRECTION_MAGNITUDE) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            return new double[]{Math.cos(angle), Math.sin(angle)};
        }

        return new double[]{directionX / magnitude, directionZ / magnitude};
    }

    /**
     * Returns the unit vector of (x, z), or a random unit vector when it is shorter than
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

    /**
     * Plays FALLBACK_HIT_SOUND at the entity with volume 0.25 and pitch 0.85 to 1.15. It does
     * nothing when the world or its field_214 is null, since the pitch draws from field_214.
     */
    private static void playHitSound(class_127 entity) {
        class_18 world = entity.field_1596;
        if (world == null || world.field_214 == null) {
            return;
        }
        world.method_191(
                entity,
                FALLBACK_HIT_SOUND,
                0.25F,
                0.85F + world.field_214.nextFloat() * 0.3F
        );
    }

    /**
     * Checks the lower bound first and the upper bound last, so when max is below min the result
     * is max: clamp(5, 1, 0) returns 0.
     */
    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        return Math.min(value, max);
    }

    /**
     * Same order as clamp; a NaN value fails the lower check and comes back from Math.min as NaN.
     */
    private static double clampDouble(double value, double min, double max) {
        if (value < min) {
            return min;
        }
        return Math.min(value, max);
    }

    /**
     * Uses field_130 of the field_1610 box when the entity has one, and field_1601 otherwise.
     */
    private static double getEntityFeetY(class_127 entity) {
        class_25 box = entity.field_1610;
        if (box != null) {
            return box.field_130;
        }
        return entity.field_1601;
    }

    /**
     * Scans block rows downward from the one holding startY through maxSearchDistance rows below
     * it, never below row 0. It returns the top surface y of the first block that passes every
     * check, so a distance of 6 scans seven rows. A null world, a negative distance or no usable
     * block gives NaN.
     */
    private static double findGroundSurfaceY(
            class_18 world,
            double x,
            double startY,
            double z,
            int maxSearchDistance
    ) {
        if (world == null || maxSearchDistance < 0) {
            return Double.NaN;
        }

        int blockX = class_189.method_645(x);
        int blockZ = class_189.method_645(z);
        int startBlockY = class_189.method_645(startY);
        int minBlockY = Math.max(0, startBlockY - maxSearchDistance);

        for (int blockY = startBlockY; blockY >= minBlockY; blockY--) {
            int blockId = world.method_1776(blockX, blockY, blockZ);
            // Id 0 and ids outside field_1937 are skipped, so empty rows and unknown ids do not
            // end the scan.
            if (blockId <= 0 || blockId >= class_17.field_1937.length) {
                continue;
            }

            class_17 block = class_17.field_1937[blockId];
            // Rows with no block entry, no field_1900, a true field_1900.method_893(), or a false
            // method_1576() are passed over.
            if (block == null || block.field_1900 == null || block.field_1900.method_893()) {
                continue;
            }

            if (!block.method_1576()) {
                continue;
            }

            if (!canSupportTopStainSurface(world, block, blockX, blockY, blockZ)) {
                continue;
            }

            return getRenderedTopSurfaceY(world, block, blockX, blockY, blockZ);
        }

        return Double.NaN;
    }

    // A snow layer always qualifies; fences and wooden and iron doors never do. Any other
    // block needs a shape whose top stays within one block and which covers nearly the
    // whole top face.
    private static boolean canSupportTopStainSurface(
            class_18 world,
            class_17 block,
            int blockX,
            int blockY,
            int blockZ
    ) {
        if (block == class_17.field_1867) {
            return true;
        }
        if (block == class_17.field_1902) {
            return false;
        }
        if (block == class_17.field_1853) {
            return false;
        }
        if (block == class_17.field_1860) {
            return false;
        }
        class_25 shape = block.method_1624(world, blockX, blockY, blockZ);
        if (shape == null) {
            return false;
        }
        // A shape top more than 0.001 above the block's own top reaches into the next row and is
        // refused.
        if (shape.field_133 > blockY + 1.001D) {
            return false;
        }
        // Both extents checked must be at least 0.98, so a shape from 0.0625 to 0.9375 spans 0.875
        // and fails.
        if (shape.field_132 - shape.field_129 < 0.98D) {
            return false;
        }
        return shape.field_134 - shape.field_131 >= 0.98D;
    }

    // A snow layer takes its height from its metadata; other blocks use the top of
    // their shape, or a full block height when they have none.
    private static double getRenderedTopSurfaceY(
            class_18 world,
            class_17 block,
            int blockX,
            int blockY,
            int blockZ
    ) {
        if (block == class_17.field_1867) {
            // The low three bits of the metadata give eighths: metadata 2 puts the surface at
            // blockY + 3/8 = blockY + 0.375.
            int meta = world.method_1778(blockX, blockY, blockZ) & 7;
            return blockY + (meta + 1) / 8.0D;
        }

        class_25 shape = block.method_1624(world, blockX, blockY, blockZ);
        if (shape != null) {
            return shape.field_133;
        }

        return blockY + 1.0D;
    }

    /**
     * Immutable death spray settings computed once per death by resolveDeathSprayProfile and read
     * by the burst, the drips and the stains.
     */
    private static final class DeathSprayProfile {
        /**
         * Unit horizontal direction the death spray leans toward; trailing stains and residue use
         * its negation.
         */
        private final double directionX;
        private final double directionZ;
        /**
         * Unit vector at right angles to the direction, used for sideways spread.
         */
        private final double perpendicularX;
        private final double perpendicularZ;
        /**
         * Movement measure clamped to 0..1 that widens forward spread and narrows sideways spread.
         */
        private final double motionStrength;
        private final double forwardBurstMin;
        private final double forwardBurstRange;
        private final double lateralSpread;
        private final double verticalLift;
        private final double verticalScatter;
        private final double dripForwardRange;
        /**
         * Number of leading burst particles given an extra forward jet.
         */
        private final int jetBursts;
        /**
         * Number of leading death drips that may get a backward pull.
         */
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
