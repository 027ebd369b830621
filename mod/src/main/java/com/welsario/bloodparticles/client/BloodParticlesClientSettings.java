/*
 * Keeps the two blood settings in a properties file in the game directory. It reads them when the
 * game options load, writes them when the options save, and also writes when the particle mode is
 * toggled. It turns the stored intensity into a slider position and label text and back for the
 * options screen, with all values held in the shared config.
 */
package com.welsario.bloodparticles.client;

import com.welsario.bloodparticles.BloodParticlesConfig;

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
	private static final String FILE_NAME = "bloodparticles_b173.options";
	private static final String BLOOD_INTENSITY_KEY = "bloodIntensity";
	private static final String PARTICLE_MODE_KEY = "particleMode";
	private static final String GRAVITATIONAL_MODE = "gravitational";
	private static final String FLOATING_MODE = "floating";

	/**
	 * Loading is tied to the game options load event, so the config keeps its defaults until that
	 * event fires.
	 */
	@EventListener
	public static void onOptionsLoad(GameOptionsEvent.Load event) {
		load();
	}

	@EventListener
	public static void onOptionsSave(GameOptionsEvent.Save event) {
		save();
	}

	/**
	 * The percentage is taken relative to the minimum intensity, so the label runs from 100% to
	 * 300%. Intensity 2.5 shows as 250%.
	 */
	public static String formatIntensityLabel() {
		int percent = Math.round(BloodParticlesConfig.getBloodIntensity() / BloodParticlesConfig.MIN_BLOOD_INTENSITY * 100.0F);
		return "Blood Intensity: " + percent + "%";
	}

	/**
	 * This is the inverse of applySliderValue: intensity 2.0 gives 0.5. The width check prevents
	 * division by zero if the bounds were ever equal.
	 */
	public static float getSliderValue() {
		float min = BloodParticlesConfig.MIN_BLOOD_INTENSITY;
		float max = BloodParticlesConfig.MAX_BLOOD_INTENSITY;
		if (max <= min) {
			return 0.0F;
		}
		return (BloodParticlesConfig.getBloodIntensity() - min) / (max - min);
	}

	/**
	 * The slider value is clamped to [0, 1] and then mapped linearly onto the range: 0.25 gives 1
	 * + 2 * 0.25 = 1.5.
	 */
	public static void applySliderValue(float value) {
		float clamped = clampFloat(value, 0.0F, 1.0F);
		float min = BloodParticlesConfig.MIN_BLOOD_INTENSITY;
		float max = BloodParticlesConfig.MAX_BLOOD_INTENSITY;
		BloodParticlesConfig.setBloodIntensity(min + ((max - min) * clamped));
	}

	public static String formatParticleModeLabel() {
		return "Particles: " + (BloodParticlesConfig.hasGravitationalParticles() ? "Gravity" : "Floating");
	}

	/**
	 * The toggle saves at once rather than waiting for the options save event.
	 */
	public static void toggleParticleMode() {
		BloodParticlesConfig.setGravitationalParticles(!BloodParticlesConfig.hasGravitationalParticles());
		save();
	}

	/**
	 * A missing file, or a read that fails (the failure is logged), leaves missing keys at their
	 * defaults: minimum intensity and gravity mode. Only the value "floating", in any case, turns
	 * gravity off. setBloodIntensity clamps stored out-of-range numbers.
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
		BloodParticlesConfig.setGravitationalParticles(!FLOATING_MODE.equalsIgnoreCase(properties.getProperty(PARTICLE_MODE_KEY)));
	}

	/**
	 * Every call rewrites the whole file from the current config, creating parent directories
	 * first. Write failures are logged and never thrown.
	 */
	private static void save() {
		Path path = resolvePath();
		Properties properties = new Properties();
		properties.setProperty(BLOOD_INTENSITY_KEY, Float.toString(BloodParticlesConfig.getBloodIntensity()));
		properties.setProperty(PARTICLE_MODE_KEY, BloodParticlesConfig.hasGravitationalParticles() ? GRAVITATIONAL_MODE : FLOATING_MODE);

		try {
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

	/**
	 * Null, empty or unparsable text yields the fallback, so a damaged entry resets to the default
	 * instead of failing the load.
	 */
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
