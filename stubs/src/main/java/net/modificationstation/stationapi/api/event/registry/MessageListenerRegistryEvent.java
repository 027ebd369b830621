// Stand-in for StationAPI's MessageListenerRegistryEvent: listeners registered here receive the
// MessagePackets sent under their identifier.
package net.modificationstation.stationapi.api.event.registry;

import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.class_54;
import net.modificationstation.stationapi.api.network.packet.MessagePacket;
import net.modificationstation.stationapi.api.util.Identifier;

public class MessageListenerRegistryEvent {
    private final Map<Identifier, BiConsumer<class_54, MessagePacket>> registry;

    public MessageListenerRegistryEvent(Map<Identifier, BiConsumer<class_54, MessagePacket>> registry) {
        this.registry = registry;
    }

    public void register(Identifier identifier, BiConsumer<class_54, MessagePacket> listener) {
        registry.put(identifier, listener);
    }
}
