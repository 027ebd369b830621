/*
 * Drives the options screen through PlayerCommands, whose text goes into an in-memory stream that
 * the tests search, and checks the two blood controls: slider button 210 for intensity and button
 * 211 for the particle mode. It checks that both settings are written as properties to
 * bloodparticles_b173.options in the game directory. On reading them back, a missing file or an
 * unparseable value must fall back to 1.0 and gravitational. It also checks that a higher
 * intensity spawns more drips for the same hit.
 */
package com.welsario.bloodparticles.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welsario.bloodparticles.BloodParticlesConfig;
import com.welsario.bloodparticles.GameTest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_33;
import net.minecraft.class_635;
import net.minecraft.client.PlayerCommands;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BloodSettingsTest extends GameTest {
    private Path file;
    private ByteArrayOutputStream output;
    private PlayerCommands commands;

    @BeforeEach
    void noSettingsFile() throws IOException {
        file = FabricLoader.getInstance().getGameDir().resolve("bloodparticles_b173.options");
        // Deleted before each test, so each one starts with no saved settings and saved() sees
        // only what that test wrote.
        Files.deleteIfExists(file);
        output = new ByteArrayOutputStream();
        commands = new PlayerCommands(client, new PrintStream(output, true));
    }

    private void run(String command) throws IOException {
        // Split on single spaces, so "press 210 0.5" arrives as the command word followed by its
        // arguments.
        commands.execute(command.split(" "));
    }

    private Properties saved() throws IOException {
        Properties properties = new Properties();
        // Files.newInputStream throws NoSuchFileException when nothing was saved, which fails the
        // calling test.
        try (InputStream input = Files.newInputStream(file)) {
            properties.load(input);
        }
        return properties;
    }

    private int countButtons(int id) {
        int count = 0;
        for (Object button : client.currentScreen.buttons()) {
            // Buttons are matched on field_1373, so a control added twice would count 2.
            count += ((class_33) button).field_1373 == id ? 1 : 0;
        }
        return count;
    }

    @Test
    void theOptionsScreenGetsTheBloodControlsOnce() throws IOException {
        run("options");
        // A second init on the same screen must still leave each blood button there once, not once
        // per init.
        client.currentScreen.init();
        assertEquals(1, countButtons(210));
        assertEquals(1, countButtons(211));
        // The quoted labels show that the controls start from the 1.0 intensity and gravity mode
        // that GameTest sets.
        assertTrue(output.toString().contains("\"Blood Intensity: 100%\""));
        assertTrue(output.toString().contains("\"Particles: Gravity\""));
    }

    @Test
    void halfwayAlongTheSliderIsDoubleIntensity() throws IOException {
        run("options");
        // Half of the slider must read 200% and set 2.0.
        run("press 210 0.5");
        assertTrue(output.toString().contains("Blood Intensity: 200%"));
        assertEquals(2.0F, BloodParticlesConfig.getBloodIntensity(), 1.0E-6F);
        // 0.98 must set exactly 3.0, not the 3.92 that scaling the slider at the half-way rate
        // would give.
        run("press 210 0.98");
        assertEquals(3.0F, BloodParticlesConfig.getBloodIntensity(), 1.0E-6F);
    }

    @Test
    void theModeButtonTogglesRelabelsAndSavesAtOnce() throws IOException {
        run("options");
        run("press 211");
        assertFalse(BloodParticlesConfig.hasGravitationalParticles());
        assertTrue(output.toString().contains("Particles: Floating"));
        // Written at once, with no done command, under the key particleMode.
        assertEquals("floating", saved().getProperty("particleMode"));
        // The screen's own handledButtonIds must not contain 211, so that press never reached the
        // screen's handling.
        assertFalse(((class_635) client.currentScreen).handledButtonIds.contains(211));
        run("press 211");
        assertTrue(BloodParticlesConfig.hasGravitationalParticles());
        assertEquals("gravitational", saved().getProperty("particleMode"));
    }

    @Test
    void doneSavesBothSettings() throws IOException {
        run("options");
        run("press 210 0.5");
        // done must close the screen and save both keys, intensity 2.0 as the text "2.0".
        run("done");
        assertEquals(null, client.currentScreen);
        assertEquals("2.0", saved().getProperty("bloodIntensity"));
        assertEquals("gravitational", saved().getProperty("particleMode"));
    }

    @Test
    void loadingReadsTheSettingsBackAndFallsBack() throws IOException {
        Files.writeString(file, "bloodIntensity=2.5\nparticleMode=floating\n");
        // options.load must also read the blood settings file.
        client.options.load();
        assertEquals(2.5F, BloodParticlesConfig.getBloodIntensity(), 1.0E-6F);
        assertFalse(BloodParticlesConfig.hasGravitationalParticles());

        Files.delete(file);
        // With the file gone, both settings must return to 1.0 and gravitational, not stay at the
        // 2.5 and floating loaded just before.
        client.options.load();
        assertEquals(1.0F, BloodParticlesConfig.getBloodIntensity(), 1.0E-6F);
        assertTrue(BloodParticlesConfig.hasGravitationalParticles());

        Files.writeString(file, "bloodIntensity=lots\nparticleMode=floating\n");
        // An unparseable intensity falls back to 1.0 on its own, while the valid particleMode in
        // the same file is still applied.
        client.options.load();
        assertEquals(1.0F, BloodParticlesConfig.getBloodIntensity(), 1.0E-6F);
        assertFalse(BloodParticlesConfig.hasGravitationalParticles());
    }

    @Test
    void higherIntensityGivesMoreBloodForTheSameHit() {
        // Seed 7 before each hit, with the world re-entered in between, so both drip counts start
        // from the same seed.
        client.field_2804.field_214.setSeed(7L);
        client.mob.damage(client.player, 5);
        int normal = client.field_2808.count(0);
        BloodParticlesConfig.setBloodIntensity(3.0F);
        client.enterWorld(false);
        client.field_2804.field_214.setSeed(7L);
        client.mob.damage(client.player, 5);
        // At 3.0 the hit must give more than twice the drips: for example, 10 at 1.0 requires at
        // least 21.
        assertTrue(client.field_2808.count(0) > 2 * normal, client.field_2808.count(0) + " at 300 %, " + normal + " at 100 %");
    }
}
