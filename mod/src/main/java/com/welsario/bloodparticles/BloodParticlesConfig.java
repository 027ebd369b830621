/*
 * Holds the blood effect tuning: two runtime settings (intensity, kept between 1 and 3, and a
 * gravity-or-floating particle flag) in shared static state, plus fixed constants. The scale
 * helpers read the current intensity on each call, so a change made through the setters affects
 * every later count, limit, chance and size they compute. The client settings code loads and saves
 * the two settings and drives them from the options screen.
 */
package com.welsario.bloodparticles;

public final class BloodParticlesConfig {
	/**
	 * These two bounds set the clamp range in setBloodIntensity. The client slider maps its 0 to 1
	 * position linearly onto this range, and the percentage label divides by the minimum.
	 */
	public static final float MIN_BLOOD_INTENSITY = 1.0F;
	public static final float MAX_BLOOD_INTENSITY = 3.0F;

	/**
	 * Starts at the minimum, where every scale helper leaves its input unchanged, because the
	 * intensity factor is 1 and the offset from the minimum is 0.
	 */
	private static float bloodIntensity = 1.0F;
	private static boolean gravitationalParticles = true;

	private BloodParticlesConfig() {}

	public static float getBloodIntensity() {
		return bloodIntensity;
	}

	/**
	 * Clamps into [MIN, MAX]. For example 0.5 becomes 1.0, 5.0 becomes 3.0 and 2.2 is kept. Stored
	 * and slider values pass through here, so out-of-range input never reaches the scale helpers.
	 */
	public static void setBloodIntensity(float intensity) {
		if (intensity < MIN_BLOOD_INTENSITY) {
			bloodIntensity = MIN_BLOOD_INTENSITY;
			return;
		}
		bloodIntensity = Math.min(MAX_BLOOD_INTENSITY, intensity);
	}

	public static boolean hasGravitationalParticles() {
		return gravitationalParticles;
	}

	public static void setGravitationalParticles(boolean enabled) {
		gravitationalParticles = enabled;
	}

	/**
	 * Non-positive counts give 0, and any positive count gives at least 1 after rounding. With
	 * intensity 2.0, 3 becomes 6. With intensity 1.1, 1 becomes 1.1, which rounds back to 1.
	 */
	public static int scaleCount(int value) {
		if (value <= 0) {
			return 0;
		}
		return Math.max(1, Math.round(value * bloodIntensity));
	}

	/**
	 * Limits grow at only 60% of the intensity above the minimum, so they rise more slowly than
	 * counts. At intensity 3 the factor is 1 + 2 * 0.6 = 2.2, and 64 becomes 140.8, rounded to
	 * 141.
	 */
	public static int scaleLimit(int value) {
		if (value <= 0) {
			return 0;
		}
		return Math.max(1, Math.round(value * (1.0F + ((bloodIntensity - MIN_BLOOD_INTENSITY) * 0.60F))));
	}

	/**
	 * The result is capped at 1 so it stays a valid probability. A chance of 0.62 at intensity 1.5
	 * gives 0.93, and 0.72 at intensity 2 gives 1.44, which is capped to 1.0.
	 */
	public static double scaleChance(double chance) {
		if (chance <= 0.0D) {
			return 0.0D;
		}
		return Math.min(1.0D, chance * bloodIntensity);
	}

	/**
	 * Sizes grow by 18% per unit of intensity above the minimum, with no zero guard or cap. At
	 * intensity 3 the factor is 1.36, so 0.72 becomes 0.9792.
	 */
	public static double scaleSize(double size) {
		return size * (1.0D + ((bloodIntensity - MIN_BLOOD_INTENSITY) * 0.18D));
	}

	/**
	 * At minimum intensity this is 0.72 * 2.35 = 1.692. At intensity 3 it becomes 1.692 * 1.36 =
	 * 2.30112.
	 */
	public static double getScaledMaxSplatterSize() {
		// Largest splatter size with the large-splatter multiplier applied
		return scaleSize(MAX_SPLATTER_SIZE * LARGE_SPLATTER_SIZE_MULTIPLIER);
	}

	public static final boolean ENABLE_BLOOD_PARTICLES = true;
	public static final boolean ENABLE_HIT_SOUND = false;

	public static final int BASE_PARTICLE_COUNT = 3;
	public static final int MAX_PARTICLE_COUNT = 64;
	public static final double PARTICLE_SPREAD = 1.42D;
	public static final double PARTICLE_VELOCITY = 0.055D;
	public static final double PARTICLE_OUTWARD_VELOCITY = 0.038D;
	public static final double PARTICLE_UPWARD_VELOCITY = 0.074D;
	public static final double DAMAGE_SCALING_MULTIPLIER = 0.85D;

	public static final boolean PLAYER_BLOOD_ENABLED = true;
	public static final boolean MOB_BLOOD_ENABLED = true;
	public static final boolean MOB_FIRE_BLOOD_ENABLED = false;

	public static final boolean ENABLE_BLOOD_DRIPS = true;
	public static final int BASE_DRIP_COUNT = 2;
	public static final int MAX_DRIP_COUNT = 64;
	public static final double DRIP_SPAWN_CHANCE = 0.62D;
	public static final double DRIP_GRAVITY = 0.72D;
	public static final double DRIP_VELOCITY = 0.026D;
	public static final double DRIP_OUTWARD_VELOCITY = 0.030D;
	public static final double DRIP_UPWARD_VELOCITY = 0.064D;
	public static final int MIN_DRIP_LIFETIME_TICKS = 48;
	public static final int MAX_DRIP_LIFETIME_TICKS = 96;
	public static final int DRIP_IMPACT_GROUND_SEARCH_BLOCKS = 12;
	public static final int DRIP_FLOOR_HOLD_TICKS = 40;

	public static final float MIN_DRIP_RENDER_SCALE = 0.28F;
	public static final float MAX_DRIP_RENDER_SCALE = 0.52F;
	public static final float DRIP_RED_MULTIPLIER_MIN = 0.34F;
	public static final float DRIP_RED_MULTIPLIER_MAX = 0.46F;
	public static final float DRIP_GREEN_MULTIPLIER_MIN = 0.01F;
	public static final float DRIP_GREEN_MULTIPLIER_MAX = 0.04F;
	public static final float DRIP_BLUE_MULTIPLIER_MIN = 0.01F;
	public static final float DRIP_BLUE_MULTIPLIER_MAX = 0.03F;

	public static final boolean ENABLE_GROUND_SPLATTER = true;
	public static final int BASE_SPLATTER_COUNT = 3;
	public static final int MAX_SPLATTER_COUNT = 9;
	public static final double SPLATTER_SPAWN_CHANCE = 0.72D;
	public static final double SPLATTER_RADIUS = 1.05D;
	public static final double SPLATTER_SURFACE_OFFSET = 0.026D;
	public static final double SPLATTER_LAYER_OFFSET = 0.0015D;
	public static final int SPLATTER_GROUND_SEARCH_BLOCKS = 4;
	public static final double MIN_SPLATTER_SIZE = 0.24D;
	/**
	 * Together with LARGE_SPLATTER_SIZE_MULTIPLIER, this bounds the result of
	 * getScaledMaxSplatterSize.
	 */
	public static final double MAX_SPLATTER_SIZE = 0.72D;
	public static final double LARGE_SPLATTER_CHANCE = 0.25D;
	public static final double LARGE_SPLATTER_SIZE_MULTIPLIER = 2.35D;
	public static final int MIN_SPLATTER_DENSITY = 2;
	public static final int MAX_SPLATTER_DENSITY = 5;
	public static final int MIN_SPLATTER_LIFETIME_TICKS = 80;
	public static final int MAX_SPLATTER_LIFETIME_TICKS = 220;

	public static final boolean ENABLE_DEATH_EFFECTS = true;
	public static final int DEATH_PARTICLE_COUNT = 12;
	public static final int MAX_DEATH_PARTICLE_COUNT = 64;
	public static final double DEATH_PARTICLE_SPREAD = 1.05D;
	public static final double DEATH_PARTICLE_VELOCITY = 0.072D;
	public static final double DEATH_PARTICLE_UPWARD_VELOCITY = 0.078D;
	public static final boolean DEATH_SPLATTER_ENABLED = true;
	public static final int DEATH_DRIP_COUNT = 18;
	public static final int MAX_DEATH_DRIP_COUNT = 64;
	public static final int DEATH_SPLATTER_COUNT = 8;
	public static final int MAX_DEATH_SPLATTER_COUNT = 14;
	public static final int LINGERING_DEATH_DRIP_COUNT = 6;
	public static final double DEATH_LARGE_STAIN_CHANCE = 0.35D;

	public static final int MAX_PARTICLES_PER_DAMAGE_EVENT = 64;
	public static final int MAX_SPLATTERS_PER_DAMAGE_EVENT = 4;
	public static final int MAX_TOTAL_EFFECTS_PER_ENTITY_TICK = 64;
	public static final int MIN_TICKS_BETWEEN_BLOOD_EVENTS = 2;
	public static final int MAX_ACTIVE_DRIPS_PER_WORLD = 128;
	public static final int MAX_ACTIVE_SPLATTERS_PER_WORLD = 192;
	public static final int MAX_ACTIVE_BLOOD_VISUALS_PER_WORLD = 240;
	public static final int MAX_VISUALS_ADDED_PER_TICK = 64;

	public static final float MIN_RENDER_BRIGHTNESS = 0.22F;
	public static final float BLOOD_DECAL_COLOR_MULTIPLIER = 0.68F;
	public static final float BLOOD_RED_MULTIPLIER_MIN = 0.72F;
	public static final float BLOOD_RED_MULTIPLIER_MAX = 0.90F;
	public static final float BLOOD_GREEN_MULTIPLIER_MIN = 0.18F;
	public static final float BLOOD_GREEN_MULTIPLIER_MAX = 0.34F;
	public static final float BLOOD_BLUE_MULTIPLIER_MIN = 0.12F;
	public static final float BLOOD_BLUE_MULTIPLIER_MAX = 0.24F;
	public static final float DRIP_EDGE_ALPHA = 0.52F;
	public static final float DRIP_CORE_ALPHA = 0.90F;
	public static final float SPLATTER_EDGE_ALPHA = 0.44F;
	public static final float SPLATTER_CORE_ALPHA = 0.82F;

	public static final int PROCEDURAL_DROP_SEGMENTS = 8;
	public static final int PROCEDURAL_SPLATTER_SEGMENTS = 12;
	public static final double PROCEDURAL_SPLATTER_EDGE_VARIATION = 0.32D;

	public static final double SMALL_ENTITY_EFFECT_MULTIPLIER = 0.65D;
	public static final double LARGE_ENTITY_EFFECT_MULTIPLIER = 1.25D;
	public static final double RANDOM_SIZE_VARIATION = 0.25D;
	public static final double RANDOM_VELOCITY_VARIATION = 0.35D;
	public static final double RANDOM_LIFETIME_VARIATION = 0.25D;
}
