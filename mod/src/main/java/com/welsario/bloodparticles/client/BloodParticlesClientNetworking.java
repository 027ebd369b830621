/*
 * Receives the server's blood packets on the client and plays the matching effects on the entity
 * they name. registerMessages binds handleBloodEvent to the packet identifier. The handler reads
 * the three ints by position and finds the entity by id in field_200, then field_198. It returns
 * quietly when the packet is short, no world is loaded or no entity matches. For each set flag it
 * first tells BloodParticlesClientDamageTracker about the hit, so the tracker's scan skips it, and
 * then plays the effect.
 */
package com.welsario.bloodparticles.client;

import com.welsario.bloodparticles.BloodParticleEffects;
import com.welsario.bloodparticles.BloodParticlesNetworking;

import java.util.List;
import java.util.function.BiConsumer;

import net.fabricmc.loader.api.FabricLoader;
import net.mine_diver.unsafeevents.listener.EventListener;
import net.minecraft.class_127;
import net.minecraft.class_18;
import net.minecraft.class_54;
import net.minecraft.class_57;
import net.minecraft.client.Minecraft;
import net.modificationstation.stationapi.api.event.registry.MessageListenerRegistryEvent;
import net.modificationstation.stationapi.api.network.packet.MessagePacket;

@EventListener(phase = "stationapi:internal")
public final class BloodParticlesClientNetworking {
    @EventListener
    public static void registerMessages(MessageListenerRegistryEvent event) {
        event.register(BloodParticlesNetworking.BLOOD_EVENT_PACKET_ID,
                (BiConsumer<class_54, MessagePacket>) BloodParticlesClientNetworking::handleBloodEvent);
    }

    private static void handleBloodEvent(class_54 player, MessagePacket packet) {
        if (packet == null || packet.ints == null || packet.ints.length < 3) {
            return;
        }

        Minecraft client = (Minecraft) FabricLoader.getInstance().getGameInstance();
        if (client == null || client.field_2804 == null) {
            return;
        }

        class_127 entity = findLivingEntity(client.field_2804, packet.ints[0]);
        if (entity == null) {
            return;
        }

        // With flags 0b11 both branches run, giving the damage effect and then the death effect,
        // both with this same amount.
        int amount = Math.max(0, packet.ints[1]);
        int flags = packet.ints[2];

        if ((flags & BloodParticlesNetworking.FLAG_DAMAGE) != 0) {
            BloodParticlesClientDamageTracker.recordNetworkDamage(entity, false);
            BloodParticleEffects.onLivingEntityDamaged(entity, amount);
        }

        if ((flags & BloodParticlesNetworking.FLAG_DEATH) != 0) {
            BloodParticlesClientDamageTracker.recordNetworkDamage(entity, true);
            BloodParticleEffects.onLivingEntityDied(entity, amount);
        }
    }

    /**
     * Checks field_200 first and falls back to field_198, returning null if neither list holds a
     * matching class_127.
     */
    private static class_127 findLivingEntity(class_18 world, int entityId) {
        class_127 entity = findLivingEntity(world.field_200, entityId);
        if (entity != null) {
            return entity;
        }

        return findLivingEntity(world.field_198, entityId);
    }

    /**
     * Linear search of a raw list that skips entries which are not class_127 and returns the first
     * match.
     */
    private static class_127 findLivingEntity(List entities, int entityId) {
        if (entities == null) {
            return null;
        }

        for (int i = 0; i < entities.size(); i++) {
            Object entry = entities.get(i);
            if (entry instanceof class_127 && ((class_57) entry).field_1591 == entityId) {
                return (class_127) entry;
            }
        }

        return null;
    }
}
