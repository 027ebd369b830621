/*
 * Persists the blood intensity in a properties file in the game directory and converts between it
 * and a 0 to 1 slider value. The options load and save events drive load and save, which read or
 * write one key. The slider methods change the shared value in BloodParticlesConfig directly, so a
 * slider change reaches disk only when the next save event fires.
 */
package com.welsario.bloodparticles.client;

import com.welsario.bloodparticles.BloodParticlesConfig;
import com.welsario.bloodparticles.BloodParticlesMod;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;
import net.mine_diver.unsafeevents.listener.EventListener;
import net.modificationstation.stationapi.api.client.event.option.GameOptionsEvent;

public final class BloodParticlesClientSettings {
    private static final String FILE_NAME = BloodParticlesMod.MOD_ID + ".options";
    private static final String BLOOD_INTENSITY_KEY = "bloodIntensity";

    @EventListener
    public static void onOptionsLoad(GameOptionsEvent.Load event) {
        load();
    }

    @EventListener
    public static void onOptionsSave(GameOptionsEvent.Save event) {
        save();
    }

    /**
     * Shows the intensity as a percentage of the minimum, so 1.0 reads 100% and 3.0 reads 300%.
     */
    public static String formatIntensityLabel() {
        int percent = Math.round(BloodParticlesConfig.getBloodIntensity() / BloodParticlesConfig.MIN_BLOOD_INTENSITY * 100.0F);
        return "Blood Intensity: " + percent + "%";
    }

    /**
     * Inverse of applySliderValue: intensity 2.0 maps to (2.0 − 1.0) / 2.0 = 0.5. The guard only
     * matters if the bounds are edited so that the span is empty.
     */
    public static float getSliderValue() {
        float minValue = BloodParticlesConfig.MIN_BLOOD_INTENSITY;
        float maxValue = BloodParticlesConfig.MAX_BLOOD_INTENSITY;
        if (maxValue <= minValue) {
            return 0.0F;
        }

        return (BloodParticlesConfig.getBloodIntensity() - minValue) / (maxValue - minValue);
    }

    /**
     * Slider input is clamped to 0..1 first, then mapped linearly, so 0.25 gives 1.0 + 2.0 × 0.25
     * = 1.5.
     */
    public static void applySliderValue(float sliderValue) {
        float safeValue = clampFloat(sliderValue, 0.0F, 1.0F);
        float minValue = BloodParticlesConfig.MIN_BLOOD_INTENSITY;
        float maxValue = BloodParticlesConfig.MAX_BLOOD_INTENSITY;
        BloodParticlesConfig.setBloodIntensity(minValue + (maxValue - minValue) * safeValue);
    }

    /**
     * A missing file, a read failure, an absent key or an unparsable value all fall back to the
     * minimum intensity. A parsed value outside the range is clamped by the setter, so 5 loads as
     * 3.0.
     */
    private static void load() {
        Path path = resolvePath();
        Properties properties = new Properties();

        if (Files.isRegularFile(path)) {
            try (InputStream input = Files.newInputStream(path)) {
                properties.load(input);
            } catch (IOException exception) {
                System.err.println("Failed to load blood settings: " + exception.getMessage());
            }
        }

        float intensity = parseFloat(properties.getProperty(BLOOD_INTENSITY_KEY), BloodParticlesConfig.MIN_BLOOD_INTENSITY);
        BloodParticlesConfig.setBloodIntensity(intensity);
    }

    private static void save() {
        Path path = resolvePath();
        Properties properties = new Properties();
        properties.setProperty(BLOOD_INTENSITY_KEY, Float.toString(BloodParticlesConfig.getBloodIntensity()));

        try {
            // Creates the parent directory first if it is missing. Any I/O failure is only logged,
            // and the in-memory intensity stays as it was.
            Path parent = path.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }

            try (OutputStream output = Files.newOutputStream(path)) {
                properties.store(output, "Beta Blood client settings");
            }
        } catch (IOException exception) {
            System.err.println("Failed to save blood settings: " + exception.getMessage());
        }
    }

    private static Path resolvePath() {
        return FabricLoader.getInstance().getGameDir().resolve(FILE_NAME);
    }

    private static float parseFloat(String value, float fallback) {
        if (value == null || value.isEmpty()) {
            return fallback;
        }

        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    private static float clampFloat(float value, float min, float max) {
        if (value < min) {
            return min;
        }

        return Math.min(value, max);
    }
}
