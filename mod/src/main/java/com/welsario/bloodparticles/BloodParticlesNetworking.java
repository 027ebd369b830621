/*
 * Broadcasts a damage or death notice for a living entity from the server world to each class_54
 * in that world's field_200 list. Each packet carries three ints in a fixed order that the client
 * handler reads back by index, so the layout must match on both sides. Calls made in a client
 * world, or with no entity or world, send nothing.
 */
package com.welsario.bloodparticles;

import java.util.List;

import net.minecraft.class_127;
import net.minecraft.class_18;
import net.minecraft.class_54;
import net.modificationstation.stationapi.api.network.packet.MessagePacket;
import net.modificationstation.stationapi.api.network.packet.PacketHelper;
import net.modificationstation.stationapi.api.util.Identifier;

public final class BloodParticlesNetworking {
    public static final Identifier BLOOD_EVENT_PACKET_ID =
            Identifier.of(BloodParticlesMod.MOD_ID + ":blood_event");
    /**
     * These are bit flags in the third int. Every packet sent here sets FLAG_DAMAGE, and a death
     * also sets FLAG_DEATH, giving 0b11.
     */
    public static final int FLAG_DAMAGE = 0b01;
    public static final int FLAG_DEATH = 0b10;

    private BloodParticlesNetworking() {
    }

    public static void sendBloodEvent(class_127 entity, int damage, boolean death) {
        if (entity == null) {
            return;
        }

        // Only the server side broadcasts blood events
        class_18 world = entity.field_1596;
        if (world == null || world.field_180) {
            return;
        }

        MessagePacket packet = new MessagePacket(BLOOD_EVENT_PACKET_ID);
        // Payload order is entity id, then damage clamped to zero or more, then flags, so a damage
        // of −3 is sent as 0.
        packet.ints = new int[] {
                entity.field_1591,
                Math.max(0, damage),
                FLAG_DAMAGE | (death ? FLAG_DEATH : 0)
        };

        sendToWorldPlayers(world, packet);
    }

    private static void sendToWorldPlayers(class_18 world, MessagePacket packet) {
        // The list is raw, so each entry is type-checked before sending and other entries are
        // skipped.
        List players = world.field_200;
        if (players == null || players.isEmpty()) {
            return;
        }

        for (int i = 0; i < players.size(); i++) {
            Object entry = players.get(i);
            if (entry instanceof class_54) {
                class_54 player = (class_54) entry;
                PacketHelper.sendTo(player, packet);
            }
        }
    }
}
