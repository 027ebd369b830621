// Stand-in for StationAPI's start-up: registers the @EventListener methods of every event-bus
// entrypoint, posts InitEvent and MessageListenerRegistryEvent, then starts the stand-in client.
package net.modificationstation.stationapi.impl;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.modificationstation.stationapi.api.StationAPI;
import net.modificationstation.stationapi.api.event.mod.InitEvent;
import net.modificationstation.stationapi.api.event.registry.MessageListenerRegistryEvent;
import net.modificationstation.stationapi.api.network.packet.PacketHelper;

public final class StationLaunch {
    private StationLaunch() {
    }

    public static Minecraft start(List<String> entrypoints) throws Exception {
        for (String name : entrypoints) {
            StationAPI.EVENT_BUS.register(Class.forName(name, true, StationLaunch.class.getClassLoader()));
        }
        StationAPI.EVENT_BUS.post(new InitEvent());
        StationAPI.EVENT_BUS.post(new MessageListenerRegistryEvent(PacketHelper.MESSAGE_LISTENERS));
        return new Minecraft();
    }
}
