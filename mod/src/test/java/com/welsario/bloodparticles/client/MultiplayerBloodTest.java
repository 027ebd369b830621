/*
 * Checks blood in a world entered with enterWorld(true), where hits reach the client from outside.
 * One way is a bloodparticles_b173:blood_event message carrying an entity id and two further ints;
 * the other is hurt that ticks observe in the fields serverHurt sets. A packet's blood must not be
 * repeated by the hurt seen a tick later. An unknown id or a short packet spawns nothing. An
 * observed death bleeds more than a hit, and only once. A mob with field_1647 set gives none, and
 * a world entered with false observes nothing. Changing worlds must clear stains and let drips
 * spawn again.
 */
package com.welsario.bloodparticles.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welsario.bloodparticles.BloodParticlesConfig;
import com.welsario.bloodparticles.GameTest;
import com.welsario.bloodparticles.client.particle.BloodDripParticle;

import net.minecraft.class_127;
import net.modificationstation.stationapi.api.network.packet.MessagePacket;
import net.modificationstation.stationapi.api.network.packet.PacketHelper;
import net.modificationstation.stationapi.api.util.Identifier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MultiplayerBloodTest extends GameTest {
    @BeforeEach
    void joinAServer() {
        client.enterWorld(true);
        // A fixed seed after joining, so the drip counts the tests compare start from the same
        // point.
        client.field_2804.field_214.setSeed(5L);
    }

    private int drips() {
        return client.field_2808.count(0);
    }

    private static void serverBlood(int... ints) {
        MessagePacket packet = new MessagePacket(Identifier.of("bloodparticles_b173:blood_event"));
        // The tests send the target's field_1591 first, then two numbers; a packet with only two
        // ints must be ignored.
        packet.ints = ints;
        PacketHelper.receiveFromServer(packet);
    }

    private static void serverHurt(class_127 entity, int amount) {
        // Sets field_1038 to 10 and lowers field_1036 by amount but not below 0; for example, 20
        // from 15 gives 0, and the tests treat a 20-point hurt as a death.
        entity.field_1038 = 10;
        entity.field_1036 = Math.max(0, entity.field_1036 - amount);
    }

    @Test
    void aServerPacketBleedsAndTheHurtAnimationAfterItAddsNone() {
        tick(1);
        // In this world damage must return false, so any blood below can only come from the
        // packet.
        assertFalse(client.mob.damage(client.player, 5));
        serverBlood(client.mob.field_1591, 3, 1);
        int afterPacket = drips();
        assertTrue(afterPacket > 0);
        // The hurt that follows the packet is seen a tick later and must add no drips on top of
        // the packet's.
        serverHurt(client.mob, 3);
        tick(1);
        assertEquals(afterPacket, drips());
    }

    @Test
    void anUnknownIdOrAShortPacketGivesNothing() {
        // -7 matches no entity, and the second packet lacks its third int; neither may spawn a
        // drip.
        serverBlood(-7, 3, 1);
        serverBlood(client.mob.field_1591, 3);
        assertEquals(0, drips());
    }

    @Test
    void anObservedHurtBleedsAndAnObservedDeathBleedsOnce() {
        tick(1);
        serverHurt(client.mob, 4);
        tick(1);
        int hit = drips();
        assertTrue(hit > 0);

        client.enterWorld(true);
        client.field_2804.field_214.setSeed(5L);
        tick(1);
        // Same fresh world and seed as the hit above, so the two counts are comparable.
        serverHurt(client.mob, 20);
        tick(1);
        int death = drips();
        assertTrue(death > 2 * hit, death + " after a death, " + hit + " after a hit");
        // For ten ticks after the death the count may only fall, so the death is never bled a
        // second time.
        for (int i = 0; i < 10; i++) {
            int before = drips();
            tick(1);
            assertTrue(drips() <= before);
        }
    }

    @Test
    void aBurningMobsObservedHurtGivesNoBlood() {
        tick(1);
        // With field_1647 set, the same observed hurt that bleeds in the test above must give
        // nothing.
        client.mob.field_1647 = 100;
        serverHurt(client.mob, 4);
        tick(1);
        assertEquals(0, drips());
    }

    @Test
    void nothingIsObservedInAWorldThatIsNotRemote() {
        // Entered with false instead of true, the same observed hurt must give no drips.
        client.enterWorld(false);
        tick(1);
        serverHurt(client.mob, 4);
        tick(1);
        assertEquals(0, drips());
    }

    @Test
    void changingWorldsClearsStainsAndStartsTheCountersAgain() {
        for (int i = 0; i < BloodParticlesConfig.scaleLimit(128); i++) {
            // Spawning scaleLimit(128) drips by name is enough for canSpawn to be false once the
            // packet has also run.
            client.field_2804.method_178("bloodparticles_b173:drip", 0.5D, 4.5D, 3.5D, 0.0D, 0.0D, 0.0D);
        }
        serverBlood(client.mob.field_1591, 20, 3);
        assertFalse(BloodDripParticle.canSpawn());
        assertTrue(client.renderFrame() > 0);
        // A new world must reset what canSpawn checks and clear the stains, so the next frame
        // draws nothing.
        client.enterWorld(true);
        assertTrue(BloodDripParticle.canSpawn());
        assertEquals(0, client.renderFrame());
    }
}
