/*
 * Checks that the mod came up as its host brings it up. The blood_event message listener must be
 * registered. The event bus must have delivered InitEvent to BloodParticlesMod.init. The test
 * class must share Minecraft's class loader.
 */
package com.welsario.bloodparticles;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.modificationstation.stationapi.api.StationAPI;
import net.modificationstation.stationapi.api.network.packet.PacketHelper;
import net.modificationstation.stationapi.api.util.Identifier;

import org.junit.jupiter.api.Test;

class ModLoadTest extends GameTest {
    @Test
    void theModLoadsAsTheHostLoadsIt() {
        assertTrue(PacketHelper.MESSAGE_LISTENERS.containsKey(Identifier.of("bloodparticles_b173:blood_event")));
        assertTrue(StationAPI.EVENT_BUS.handled().contains("BloodParticlesMod.init(InitEvent)"));
        // The same loader means the test sees the one copy of the game classes that the mod runs
        // against.
        assertSame(Minecraft.class.getClassLoader(), getClass().getClassLoader());
    }
}
