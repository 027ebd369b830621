/*
 * Detects damage and deaths on the client by comparing each living entity's hurt, death, health
 * and age fields with a snapshot from the previous tick, and triggers blood effects for the
 * changes it sees. tick must run each client tick: it bumps sweepId, scans both entity lists, then
 * drops snapshots that sweep did not touch. Packet handling calls recordNetworkDamage first, which
 * sets skip flags so the same hit is not played again when a scan notices it. All state is static
 * and is cleared whenever no client-side world is present.
 */
package com.welsario.bloodparticles.client;

import com.welsario.bloodparticles.BloodDamageFilters;
import com.welsario.bloodparticles.BloodParticleEffects;
import com.welsario.bloodparticles.BloodParticlesConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_127;
import net.minecraft.class_18;
import net.minecraft.client.Minecraft;

public final class BloodParticlesClientDamageTracker {
    /**
     * Snapshots are keyed by entity id field_1591, and an entry survives a tick only if that
     * tick's scan marks it with the current sweepId.
     */
    private static final Map<Integer, EntityState> STATES = new HashMap<Integer, EntityState>();
    private static int sweepId;

    private BloodParticlesClientDamageTracker() {
    }

    public static void tick() {
        Minecraft client = (Minecraft) FabricLoader.getInstance().getGameInstance();
        if (client == null || client.field_2804 == null) {
            reset();
            return;
        }

        // Observed damage is only tracked in client-side worlds
        class_18 world = client.field_2804;
        if (!world.field_180) {
            reset();
            return;
        }

        sweepId++;
        // processedIds stops an entity found in both lists from being handled twice in one sweep.
        Set<Integer> processedIds = new HashSet<Integer>();
        scanEntities(world.field_200, processedIds);
        scanEntities(world.field_198, processedIds);
        pruneMissing();
    }

    public static void reset() {
        STATES.clear();
        sweepId = 0;
    }

    /**
     * Marks a hit already shown from a packet. The next observed damage, and death if flagged, for
     * this entity is consumed silently, and the snapshot is refreshed to the post-hit values.
     */
    public static void recordNetworkDamage(class_127 entity, boolean death) {
        if (entity == null) {
            return;
        }

        EntityState state = getOrCreateState(entity);
        state.skipNextDamage = true;
        if (death) {
            state.skipNextDeath = true;
        }

        captureState(state, entity);
    }

    private static void scanEntities(List entities, Set<Integer> processedIds) {
        if (entities == null) {
            return;
        }

        for (int i = 0; i < entities.size(); i++) {
            Object entry = entities.get(i);
            if (!(entry instanceof class_127)) {
                continue;
            }

            class_127 entity = (class_127) entry;
            Integer key = entity.field_1591;
            if (!processedIds.add(key)) {
                continue;
            }

            EntityState state = STATES.get(key);
            // An unseen id, or a stored age greater than the entity's current field_1645, is
            // treated as a new entity. It only gets a snapshot, and no effect fires on that sweep.
            if (state == null || state.entityAge > entity.field_1645) {
                state = new EntityState();
                STATES.put(key, state);
                captureState(state, entity);
                state.lastSweepId = sweepId;
                continue;
            }

            if (isNewDamage(state, entity)) {
                // A consumed skip leaves lastTriggeredAge unchanged. A suppressed hit still
                // updates it, so the minimum gap also applies after it.
                if (state.skipNextDamage) {
                    state.skipNextDamage = false;
                } else if (!BloodDamageFilters.shouldSuppressClientObservedBlood(entity)) {
                    BloodParticleEffects.onLivingEntityDamaged(entity, estimateDamage(state, entity));
                    state.lastTriggeredAge = entity.field_1645;
                } else {
                    state.lastTriggeredAge = entity.field_1645;
                }
            }

            if (isNewDeath(state, entity)) {
                if (state.skipNextDeath) {
                    state.skipNextDeath = false;
                } else if (!BloodDamageFilters.shouldSuppressClientObservedBlood(entity)) {
                    BloodParticleEffects.onLivingEntityDied(entity, estimateDeathDamage(state, entity));
                }
            }

            captureState(state, entity);
            state.lastSweepId = sweepId;
        }
    }

    /**
     * A hit counts when field_1038 is positive, at least MIN_TICKS_BETWEEN_BLOOD_EVENTS ticks have
     * passed since the last trigger, and field_1038 was zero or less before or has risen. With
     * lastTriggeredAge 100, age 101 is rejected and age 102 passes.
     */
    private static boolean isNewDamage(EntityState state, class_127 entity) {
        if (entity.field_1038 <= 0) {
            return false;
        }

        if (entity.field_1645 - state.lastTriggeredAge < Math.max(0, BloodParticlesConfig.MIN_TICKS_BETWEEN_BLOOD_EVENTS)) {
            return false;
        }

        return state.hurtTime <= 0 || entity.field_1038 > state.hurtTime;
    }

    /**
     * Fires once per death. field_1041 must be positive, health must be zero or less, and the
     * previous snapshot must not already show a positive deathTime.
     */
    private static boolean isNewDeath(EntityState state, class_127 entity) {
        if (entity.field_1041 <= 0 || entity.field_1036 > 0) {
            return false;
        }

        return state.deathTime <= 0;
    }

    /**
     * Uses the health drop since the last snapshot, so 20 to 14 gives 6. With no drop it uses 4 if
     * the entity is at or below zero health, and 2 otherwise.
     */
    private static int estimateDamage(EntityState state, class_127 entity) {
        int healthDelta = state.health - entity.field_1036;
        if (healthDelta > 0) {
            return healthDelta;
        }

        return entity.field_1036 <= 0 ? 4 : 2;
    }

    /**
     * Prefers the last positive health as the killing amount, so an entity last seen at 6 reports
     * 6; otherwise the result is at least 4.
     */
    private static int estimateDeathDamage(EntityState state, class_127 entity) {
        if (state.health > 0) {
            return state.health;
        }

        return Math.max(4, estimateDamage(state, entity));
    }

    private static EntityState getOrCreateState(class_127 entity) {
        Integer key = entity.field_1591;
        EntityState state = STATES.get(key);
        if (state == null) {
            state = new EntityState();
            STATES.put(key, state);
        }

        return state;
    }

    private static void captureState(EntityState state, class_127 entity) {
        state.hurtTime = entity.field_1038;
        state.deathTime = entity.field_1041;
        state.health = entity.field_1036;
        state.entityAge = entity.field_1645;
    }

    /**
     * Keys are copied to an array so entries can be removed during the loop. An entry made by
     * recordNetworkDamage starts with lastSweepId 0 and is dropped at the next tick's prune unless
     * that tick's scan finds the entity.
     */
    private static void pruneMissing() {
        Object[] keys = STATES.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            EntityState state = STATES.get(keys[i]);
            if (state == null || state.lastSweepId == sweepId) {
                continue;
            }

            STATES.remove(keys[i]);
        }
    }

    private static final class EntityState {
        private int hurtTime;
        private int deathTime;
        private int health;
        private int entityAge;
        /**
         * Starts far in the past so that the first damage always clears the minimum-gap check.
         */
        private int lastTriggeredAge = -100000;
        private int lastSweepId;
        private boolean skipNextDamage;
        private boolean skipNextDeath;
    }
}
