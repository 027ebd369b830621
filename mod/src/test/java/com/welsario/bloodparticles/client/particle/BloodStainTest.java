/*
 * Follows blood after it lands in GameTest's world. A drip spawned by name rests on the ground,
 * then leaves a stain and disappears, while a floating drip leaves none. Stains added through
 * BloodGroundStainManager merge when close together and stop at scaleLimit(192), after which
 * splatter particles still appear; each stain is gone after 450 ticks. It also checks that a
 * splatter near its end fades instead of darkening, and that stains sit on a block placed with
 * data 3 and put fragments on a wall face and on plants. Private fields are read by reflection.
 */
package com.welsario.bloodparticles.client.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welsario.bloodparticles.BloodParticlesConfig;
import com.welsario.bloodparticles.GameTest;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_17;
import net.minecraft.class_18;
import net.minecraft.class_77;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BloodStainTest extends GameTest {
    /**
     * Values that the collected fragmentFace entries are checked for; the wall's west face is
     * checked as the literal 4.
     */
    private static final int FACE_UP = 1;
    private static final int FACE_CROSS_NS = 6;

    private class_18 world;

    @BeforeEach
    void theWorld() {
        world = client.field_2804;
    }

    @Test
    void aDripLandsRestsAndLeavesAStain() {
        world.method_178("bloodparticles_b173:drip", 0.5D, 5.0D, 2.5D, 0.0D, 0.0D, 0.0D);
        assertEquals(1, client.field_2808.count(0));
        tick(20);
        assertEquals(1, client.field_2808.count(0));
        assertEquals(4, client.renderFrame(), "the resting drip's own quad, no stain yet");
        // Forty more ticks, sixty in all, must see the drip gone and a stain drawn in its place.
        tick(40);
        assertEquals(0, client.field_2808.count(0));
        assertTrue(client.renderFrame() > 0);
    }

    @Test
    void aFloatingDripLeavesNoStainAndDiesAtItsMaxAge() {
        // In floating mode the drip starts moving at -0.05 and must be gone by tick 97 without
        // leaving a stain.
        BloodParticlesConfig.setGravitationalParticles(false);
        world.method_178("bloodparticles_b173:drip", 0.5D, 4.2D, 2.5D, 0.0D, -0.05D, 0.0D);
        tick(97);
        assertEquals(0, client.field_2808.count(0));
        assertEquals(0, client.renderFrame());
    }

    @Test
    void nearbyImpactsMergeIntoOneStain() {
        // 300 impacts at only three x positions 0.1 apart (0.5, 0.6, 0.7) must merge, so the
        // manager stays below its cap.
        for (int i = 0; i < 300; i++) {
            BloodGroundStainManager.add(world, 0.5D + (i % 3) * 0.1D, 4.0D, 2.5D, 0.5D, 0.0D, 0.0D);
        }
        assertTrue(BloodGroundStainManager.canSpawn());
    }

    @Test
    void stainsStopAtTheCapAndThenSplattersAppear() {
        int cap = BloodParticlesConfig.scaleLimit(192);
        for (int i = 0; i < cap; i++) {
            // Impacts 3 blocks apart on a 16-wide grid (for example, i = 17 lands at x 3.5, z 3.5)
            // are kept apart, so each one fills a place until the cap is reached.
            BloodGroundStainManager.add(world, (i % 16) * 3 + 0.5D, 4.0D, (i / 16) * 3 + 0.5D, 0.5D, 0.0D, 0.0D);
        }
        assertFalse(BloodGroundStainManager.canSpawn());
        // At the cap a splatter spawned by name must still appear, counted by count(3).
        world.method_178("bloodparticles_b173:splatter", 0.5D, 4.0D, 2.5D, 0.5D, 0.0D, 0.0D);
        assertEquals(1, client.field_2808.count(3));
        assertTrue(client.renderFrame() > 0);
    }

    @Test
    void aSplatterFadesOutInsteadOfDarkening() throws Exception {
        BloodSplatterParticle splatter = new BloodSplatterParticle(world, 0.5D, 4.0D, 2.5D, 0.5D, 0.0D, 0.0D);
        Field age = class_77.class.getDeclaredField("field_2638");
        Field maxAge = class_77.class.getDeclaredField("field_2639");
        age.setAccessible(true);
        maxAge.setAccessible(true);
        // Age is set one short of 95% of max age (a max of 100 gives 94), so the frame shows the
        // splatter late in its life.
        age.setInt(splatter, (int) (0.95F * maxAge.getInt(splatter)) - 1);
        client.field_2808.method_325(splatter);
        assertTrue(client.renderFrame() > 0);
        int darkest = 255;
        for (int x = 0; x < client.lastFrame.getWidth(); x++) {
            for (int y = 0; y < client.lastFrame.getHeight(); y++) {
                int rgb = client.lastFrame.getRGB(x, y);
                // Brightness is the mean of the three channels; the darkest pixel must lie
                // strictly between 100 and 150.
                darkest = Math.min(darkest, ((rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF)) / 3);
            }
        }
        assertTrue(darkest > 100 && darkest < 150, "darkest pixel " + darkest + " on the grey background of 153");
    }

    @Test
    void stainsAgeOut() {
        BloodGroundStainManager.add(world, 0.5D, 4.0D, 2.5D, 0.5D, 0.0D, 0.0D);
        assertTrue(client.renderFrame() > 0);
        // 450 ticks must be enough for a single stain to vanish.
        tick(450);
        assertEquals(0, client.renderFrame());
    }

    @Test
    void stainsSitOnSnowLayersAndSplashOntoWallsAndPlants() throws Exception {
        world.setBlock(0, 4, 2, class_17.field_1867.field_1915, 3);
        BloodGroundStain onSnow = new BloodGroundStain(world, 0.5D, 4.5D, 2.5D, 0.5D, 0.0D, 0.0D);
        assertEquals(4.526D, (double) read(onSnow, "y"), 1.0E-6D);

        // A stone column at x 2, z 5 for y 4 to 6, beside the impacts at x 1.5, and a row of
        // class_17.field_1845 at z 6 from x -1 to 1.
        for (int y = 4; y < 7; y++) {
            world.setBlock(2, y, 5, class_17.STONE.field_1915, 0);
        }
        for (int x = -1; x <= 1; x++) {
            world.setBlock(x, 4, 6, class_17.field_1845.field_1915, 0);
        }
        Set<Integer> faces = new HashSet<>();
        // Twenty stains are made because fragment faces vary between stains; only the first
        // fragmentCount entries of each array are used.
        for (int i = 0; i < 20; i++) {
            BloodGroundStain stain = new BloodGroundStain(world, 1.5D, 4.0D, 5.5D, 1.2D, 0.04D, 0.0D);
            int[] fragmentFaces = (int[]) read(stain, "fragmentFace");
            for (int f = 0; f < (int) read(stain, "fragmentCount"); f++) {
                faces.add(fragmentFaces[f]);
            }
        }
        assertTrue(faces.contains(FACE_UP));
        assertTrue(faces.contains(4), "a splash on the wall's west face: " + faces);
        assertTrue(faces.contains(FACE_CROSS_NS), "blood on the grass: " + faces);
    }

    private static Object read(Object target, String name) throws Exception {
        // getDeclaredField on the runtime class finds only fields declared there, not inherited
        // ones.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
