/*
 * Checks, through the game client, when damage makes blood. A hit spawns drips in the same call;
 * those drips are gone 60 ticks later while the frame still draws stains. A kill spawns more than
 * twice a hit's count. Zero damage, a repeat hit in the same tick, and attackerless damage to a
 * mob with field_1647 set give none. A second hit less than two ticks after the first gives none
 * unless it kills. Each test starts from the seeded world GameTest enters, at intensity 1.0 with
 * gravity on.
 */
package com.welsario.bloodparticles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class BloodOnHitsTest extends GameTest {
    @Test
    void aHitGivesDripsAndStainsInTheFrame() {
        // damage must report true, and the drips counted by count(0) must already exist when it
        // returns, before any tick has run.
        assertTrue(client.mob.damage(client.player, 5));
        assertTrue(client.field_2808.count(0) > 0);
        // After sixty ticks no particle may remain, yet renderFrame must still draw something: the
        // stains the drips left behind.
        tick(60);
        assertEquals(0, particles());
        assertTrue(client.renderFrame() > 0);
    }

    @Test
    void aDeathGivesMoreBloodThanAHit() {
        client.mob.damage(client.player, 5);
        // The hit's count is taken before enterWorld replaces the world, so it can be compared
        // with the death in the next world.
        int hit = particles();
        client.enterWorld(false);
        // Reseeding after enterWorld measures the death from the same seed the hit was measured
        // from.
        client.field_2804.field_214.setSeed(1234L);
        client.mob.damage(client.player, 30);
        // The death must more than double the hit: for example, 25 particles after the hit needs
        // at least 51 after the death.
        assertTrue(particles() > 2 * hit, particles() + " after a death, " + hit + " after a hit");
    }

    @Test
    void thePlayerBleeds() {
        assertTrue(client.player.damage(client.mob, 4));
        assertTrue(particles() > 0);
    }

    @Test
    void damageThatDoesNotLowerHealthGivesNoBlood() {
        // Zero damage must spawn nothing.
        client.mob.damage(client.player, 0);
        assertEquals(0, particles());
        client.mob.damage(client.player, 5);
        int afterHit = particles();
        // The same 5 damage again, with no tick between, must add nothing to the count the first
        // hit left.
        client.mob.damage(client.player, 5);
        assertEquals(afterHit, particles());
        // With field_1036 set to 0, a further hit must still add nothing.
        client.mob.field_1036 = 0;
        client.mob.damage(client.player, 5);
        assertEquals(afterHit, particles());
    }

    @Test
    void fireWithoutAttackerOnABurningMobGivesNoBlood() {
        // With field_1647 at 100, damage with a null attacker returns true but must spawn nothing;
        // a player's hit right after must still bleed.
        client.mob.field_1647 = 100;
        assertTrue(client.mob.damage(null, 4));
        assertEquals(0, particles());
        client.mob.damage(client.player, 6);
        assertTrue(particles() > 0);
    }

    @Test
    void aSecondHitWithinTwoTicksGivesNoBloodButADeathDoes() {
        client.mob.damage(client.player, 5);
        int afterHit = particles();
        // No tick separates this from the first hit, so damage still returns true but the count
        // must not move.
        assertTrue(client.mob.damage(client.player, 8));
        assertEquals(afterHit, particles());
        // A 30-point hit in the same tick must bleed anyway.
        assertTrue(client.mob.damage(client.player, 30));
        assertTrue(particles() > afterHit);
    }

    @Test
    void aSecondHitTwoTicksLaterBleeds() {
        client.mob.damage(client.player, 5);
        // Exactly two ticks is enough of a gap for the next hit to bleed again, against none in
        // the same tick above.
        tick(2);
        int before = particles();
        client.mob.damage(client.player, 8);
        assertTrue(particles() > before);
    }

    @Test
    void aFrameAfterAKillShowsBloodRedWhereTheStainsLie() {
        client.mob.damage(client.player, 30);
        tick(60);
        client.renderFrame();
        BufferedImage frame = client.lastFrame;
        int red = 0;
        // Only the middle half in each direction is scanned; on a 640-wide frame, for example, x
        // runs from 160 to 479.
        for (int x = frame.getWidth() / 4; x < frame.getWidth() * 3 / 4; x++) {
            for (int y = frame.getHeight() / 4; y < frame.getHeight() * 3 / 4; y++) {
                int rgb = frame.getRGB(x, y);
                int r = rgb >> 16 & 0xFF;
                // A pixel is blood-red when red exceeds 60 and is more than twice both green and
                // blue: (120, 50, 40) counts, (120, 70, 40) does not since 120 is not above 140.
                if (r > 60 && r > 2 * (rgb >> 8 & 0xFF) && r > 2 * (rgb & 0xFF)) {
                    red++;
                }
            }
        }
        assertTrue(red > 1000, red + " blood-red pixels");
    }
}
