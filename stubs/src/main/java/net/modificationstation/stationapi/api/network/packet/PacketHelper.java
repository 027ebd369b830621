// Stand-in for StationAPI's PacketHelper and its message network. In a world that is not remote
// (singleplayer) sendTo hands the packet at once to the listener registered for its identifier, with
// the client's player; in a remote world it sends nothing. receiveFromServer delivers a packet a
// server sent to the client's listener.
package net.modificationstation.stationapi.api.network.packet;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_54;
import net.minecraft.client.Minecraft;
import net.modificationstation.stationapi.api.util.Identifier;

public final class PacketHelper {
    public static final Map<Identifier, BiConsumer<class_54, MessagePacket>> MESSAGE_LISTENERS = new HashMap<>();

    private PacketHelper() {
    }

    public static void sendTo(class_54 player, MessagePacket packet) {
        if (player.field_1596 == null || player.field_1596.field_180) {
            return;
        }
        receiveFromServer(packet);
    }

    public static void receiveFromServer(MessagePacket packet) {
        BiConsumer<class_54, MessagePacket> listener = MESSAGE_LISTENERS.get(packet.identifier);
        Minecraft client = (Minecraft) FabricLoader.getInstance().getGameInstance();
        if (listener != null) {
            listener.accept(client == null ? null : client.player, packet);
        }
    }
}
