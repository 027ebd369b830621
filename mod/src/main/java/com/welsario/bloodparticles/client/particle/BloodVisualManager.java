/*
 * Keeps its own client-side list of BloodVisualParticle objects, then ticks, draws and caps them.
 * Additions made while tick or render is walking the list go to PENDING_PARTICLES, and
 * flushPending merges them afterward. Drip and splatter counters are raised in add and lowered
 * through decrementCount, and they feed both the spawn checks and the world cap. trimToLimit
 * evicts the oldest entries once the cap is exceeded. reset clears all lists, counters and flags.
 */
package com.welsario.bloodparticles.client.particle;

import com.welsario.bloodparticles.BloodParticlesConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_18;
import net.minecraft.class_189;
import net.minecraft.class_57;
import net.minecraft.class_76;

public final class BloodVisualManager {
    private static final List<BloodVisualParticle> PARTICLES = new ArrayList<BloodVisualParticle>();
    private static final List<BloodVisualParticle> PENDING_PARTICLES = new ArrayList<BloodVisualParticle>();
    /**
     * Pending particles are included, because add counts a particle as soon as it is queued.
     */
    private static int activeDrips;
    private static int activeSplatters;
    private static int addedThisTick;
    private static boolean ticking;
    private static boolean rendering;

    private BloodVisualManager() {
    }

    public static boolean canSpawnDrip(int max) {
        int scaledMax = BloodParticlesConfig.scaleLimit(max);
        int scaledWorldMax = BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_ACTIVE_BLOOD_VISUALS_PER_WORLD);
        // Room is needed under both the scaled per-type cap and the shared world cap.
        return scaledMax > 0 && activeDrips < scaledMax && totalActive() < scaledWorldMax;
    }

    public static boolean canSpawnSplatter(int max) {
        int scaledMax = BloodParticlesConfig.scaleLimit(max);
        int scaledWorldMax = BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_ACTIVE_BLOOD_VISUALS_PER_WORLD);
        return scaledMax > 0 && activeSplatters < scaledMax && totalActive() < scaledWorldMax;
    }

    public static void add(BloodVisualParticle particle) {
        int scaledWorldMax = BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_ACTIVE_BLOOD_VISUALS_PER_WORLD);
        if (particle == null || totalActive() >= scaledWorldMax) {
            return;
        }

        // Per-tick budget; tick() resets addedThisTick to zero.
        if (addedThisTick >= BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_VISUALS_ADDED_PER_TICK)) {
            return;
        }

        // While tick is walking PARTICLES with an Iterator, a direct add would invalidate it, so
        // the particle waits in the pending list.
        if (ticking || rendering) {
            PENDING_PARTICLES.add(particle);
        } else {
            PARTICLES.add(particle);
        }
        addedThisTick++;

        if (particle.isSplatter()) {
            activeSplatters++;
        } else {
            activeDrips++;
        }
        trimToLimit();
    }

    public static void tick() {
        addedThisTick = 0;
        ticking = true;
        Iterator<BloodVisualParticle> iterator = PARTICLES.iterator();
        while (iterator.hasNext()) {
            BloodVisualParticle particle = iterator.next();
            if (particle == null) {
                iterator.remove();
                continue;
            }

            // A particle that throws is marked dead and removed in the same pass, with its count
            // lowered.
            try {
                particle.tick();
            } catch (RuntimeException exception) {
                particle.markDead();
            }
            if (particle.isDead()) {
                iterator.remove();
                decrementCount(particle);
            }
        }
        ticking = false;
        // Pending additions are merged only after iteration ends, then the total is trimmed back
        // to the cap.
        flushPending();
        trimToLimit();
    }

    public static void render(class_76 textureManager, class_57 camera, float tickDelta) {
        if (textureManager == null || camera == null || PARTICLES.isEmpty()) {
            return;
        }

        // Yaw and pitch are converted from degrees to radians before passing through the class_189
        // helpers.
        float yaw = camera.field_1606 * (float) Math.PI / 180.0F;
        float pitch = camera.field_1607 * (float) Math.PI / 180.0F;
        float cameraX = class_189.method_646(yaw);
        float cameraZ = class_189.method_644(yaw);
        float cameraUpX = -cameraZ * class_189.method_644(pitch);
        float cameraUpZ = cameraX * class_189.method_644(pitch);
        float cameraUpY = class_189.method_646(pitch);

        rendering = true;
        // Drawing walks a copy, so marking a particle dead or adding one during rendering leaves
        // the list untouched; dead entries are removed on the next tick.
        BloodVisualParticle[] snapshot = PARTICLES.toArray(new BloodVisualParticle[PARTICLES.size()]);
        for (int i = 0; i < snapshot.length; i++) {
            BloodVisualParticle particle = snapshot[i];
            if (particle != null && !particle.isDead()) {
                try {
                    particle.render(textureManager, tickDelta, cameraX, cameraUpY, cameraZ, cameraUpX, cameraUpZ);
                } catch (RuntimeException exception) {
                    // A particle that fails to render is dropped instead of stopping the loop.
                    particle.markDead();
                }
            }
        }
        rendering = false;
        flushPending();
    }

    public static void reset(class_18 world) {
        PARTICLES.clear();
        PENDING_PARTICLES.clear();
        activeDrips = 0;
        activeSplatters = 0;
        addedThisTick = 0;
        ticking = false;
        rendering = false;
    }

    private static int totalActive() {
        return activeDrips + activeSplatters;
    }

    private static void flushPending() {
        if (PENDING_PARTICLES.isEmpty()) {
            return;
        }

        for (int i = 0; i < PENDING_PARTICLES.size(); i++) {
            // Overflow is dropped and uncounted, since add already counted it: with a cap of 100,
            // 99 live and 3 pending, one is merged and two are dropped.
            if (PARTICLES.size() >= BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_ACTIVE_BLOOD_VISUALS_PER_WORLD)) {
                decrementCount(PENDING_PARTICLES.get(i));
                continue;
            }
            PARTICLES.add(PENDING_PARTICLES.get(i));
        }
        PENDING_PARTICLES.clear();
    }

    private static void trimToLimit() {
        int max = BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_ACTIVE_BLOOD_VISUALS_PER_WORLD);
        // The oldest entries go first, from index 0; the loop stops once PARTICLES is empty, even
        // if the pending list alone still exceeds the cap.
        while (PARTICLES.size() + PENDING_PARTICLES.size() > max && !PARTICLES.isEmpty()) {
            BloodVisualParticle removed = PARTICLES.remove(0);
            decrementCount(removed);
        }
    }

    private static void decrementCount(BloodVisualParticle particle) {
        if (particle == null) {
            return;
        }

        // Both counters are clamped at zero, so extra decrements after a reset cannot push them
        // negative.
        if (particle.isSplatter()) {
            activeSplatters = Math.max(0, activeSplatters - 1);
        } else {
            activeDrips = Math.max(0, activeDrips - 1);
        }
    }
}
