/*
 * Draws a flat blood stain procedurally, as untextured triangle fans sent through class_67 in
 * immediate-mode GL. The constructor fixes position, size, lobe layout, tint and lifetime once.
 * After that, method_1370 only ages the stain and removes it at field_2639. method_2002 redraws
 * every lobe each frame, with color and alpha shifting as the stain dries and fades. Two static
 * counters shared by all splatters, activeCount and nextLayer, cap how many exist and stagger
 * their heights; resetActiveCount clears both.
 */
package com.welsario.bloodparticles.client.particle;

import com.welsario.bloodparticles.BloodParticlesConfig;

import net.minecraft.class_18;
import net.minecraft.class_189;
import net.minecraft.class_67;
import net.minecraft.class_77;

import org.lwjgl.opengl.GL11;

public final class BloodSplatterParticle extends class_77 {
    /**
     * Sizes every per-lobe array, and the constructor caps lobeCount at this value, so a high
     * configured density cannot overrun the arrays.
     */
    private static final int MAX_LOBES = 10;
    private static int activeCount;
    /**
     * Read through nextLayerOffset, which cycles sixteen small height steps, so stains spawned one
     * after another sit at slightly different heights.
     */
    private static int nextLayer;

    private final float[] offsetX = new float[MAX_LOBES];
    private final float[] offsetZ = new float[MAX_LOBES];
    private final float[] size = new float[MAX_LOBES];
    private final float[] stretch = new float[MAX_LOBES];
    /**
     * Phase of each lobe's wavy outline in renderLobe.
     */
    private final float[] edgeSeed = new float[MAX_LOBES];
    private final int lobeCount;
    private final float rotation;

    public static boolean canSpawn() {
        int max = BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_ACTIVE_SPLATTERS_PER_WORLD);
        return max > 0 && activeCount < max;
    }

    public static void resetActiveCount() {
        activeCount = 0;
        nextLayer = 0;
    }

    public BloodSplatterParticle(class_18 world, double x, double y, double z, double requestedSize, double density, double darkness) {
        super(world, x, y, z, 0.0D, 0.0D, 0.0D);
        activeCount++;

        field_1603 = 0.0D;
        field_1604 = 0.0D;
        field_1605 = 0.0D;
        field_2641 = 0.0F;
        field_1642 = true;
        // Lifts the stain by the configured surface offset plus one of sixteen layer steps.
        field_1601 += BloodParticlesConfig.SPLATTER_SURFACE_OFFSET + nextLayerOffset();
        // requestedSize is clamped between MIN_SPLATTER_SIZE and the scaled maximum.
        field_2640 = (float) clamp(requestedSize, BloodParticlesConfig.MIN_SPLATTER_SIZE, BloodParticlesConfig.getScaledMaxSplatterSize());
        rotation = field_1644.nextFloat() * (float) Math.PI * 2.0F;
        int effectiveMaxDensity = Math.min(MAX_LOBES, BloodParticlesConfig.MAX_SPLATTER_DENSITY);
        // Density is rounded, then clamped: 7.6 becomes 8, and a MAX_SPLATTER_DENSITY of 12 is
        // still capped at 10.
        lobeCount = clamp((int) Math.round(density), BloodParticlesConfig.MIN_SPLATTER_DENSITY, effectiveMaxDensity);
        // randomLifetime reads activeCount, which already includes this splatter, so a nearly full
        // world gets shorter-lived stains.
        field_2639 = randomLifetime();

        // Higher darkness lowers each channel, with floors that keep some red in the stain.
        float dark = (float) clamp(darkness, 0.0D, 1.0D);
        // With darkness 1, a red roll of 0.70 becomes 0.60, while a roll of 0.60 would drop to
        // 0.50 and be raised to the 0.56 floor.
        field_2642 = Math.max(0.56F, randomRange(BloodParticlesConfig.BLOOD_RED_MULTIPLIER_MIN, BloodParticlesConfig.BLOOD_RED_MULTIPLIER_MAX) - dark * 0.10F);
        field_2643 = Math.max(0.12F, randomRange(BloodParticlesConfig.BLOOD_GREEN_MULTIPLIER_MIN, BloodParticlesConfig.BLOOD_GREEN_MULTIPLIER_MAX) - dark * 0.08F);
        field_2644 = Math.max(0.08F, randomRange(BloodParticlesConfig.BLOOD_BLUE_MULTIPLIER_MIN, BloodParticlesConfig.BLOOD_BLUE_MULTIPLIER_MAX) - dark * 0.05F);

        // Each lobe gets a random offset up to 0.55 times field_2640, a size of 22-67% of it, a
        // stretch of 0.55-1.40 and an outline phase.
        for (int i = 0; i < lobeCount; i++) {
            double angle = field_1644.nextDouble() * Math.PI * 2.0D;
            double distance = field_1644.nextDouble() * field_2640 * 0.55D;
            offsetX[i] = (float) (Math.cos(angle) * distance);
            offsetZ[i] = (float) (Math.sin(angle) * distance);
            size[i] = field_2640 * (0.22F + field_1644.nextFloat() * 0.45F);
            stretch[i] = 0.55F + field_1644.nextFloat() * 0.85F;
            edgeSeed[i] = field_1644.nextFloat() * (float) Math.PI * 2.0F;
        }

        // The first lobe is centered and larger than the others.
        offsetX[0] = 0.0F;
        offsetZ[0] = 0.0F;
        // Lobe 0's loop values are overwritten, giving it a size of 55-80% of field_2640 and a
        // stretch of 0.78-1.30.
        size[0] = field_2640 * (0.55F + field_1644.nextFloat() * 0.25F);
        stretch[0] = 0.78F + field_1644.nextFloat() * 0.52F;
        edgeSeed[0] = field_1644.nextFloat() * (float) Math.PI * 2.0F;
    }

    @Override
    public void method_1370() {
        if (field_1596 == null) {
            method_1386();
            return;
        }

        // Previous and current positions are set equal each tick, so the interpolation in
        // method_2002 always lands on the same spot.
        field_1597 = field_1600;
        field_1598 = field_1601;
        field_1599 = field_1602;

        // Age is incremented before the test: with a lifetime of 100, removal happens on the tick
        // the age reaches 100.
        if (++field_2638 >= field_2639) {
            method_1386();
        }
    }

    public void method_2002(class_67 tessellator, float tickDelta, float cameraX, float cameraY, float cameraZ, float cameraUpX, float cameraUpZ) {
        // Nothing is drawn without a world or once field_1630 is set.
        if (field_1596 == null || field_1630) {
            return;
        }

        // GL attributes are pushed here and popped in the finally block, so the lighting, texture,
        // blend and depth-write changes end with this call even if a lobe throws.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_TEXTURE_BIT);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // With depth writes off, a stain drawn earlier does not depth-block later translucent
        // ones.
        GL11.glDepthMask(false);

        // fade stays 1 until life 0.75, then falls linearly (life 0.875 gives 0.5). dry ramps from
        // 0 at life 0.10 to 1 at 0.72, and wet is its complement.
        float life = (field_2638 + tickDelta) / field_2639;
        float fade = life > 0.75F ? Math.max(0.0F, (1.0F - life) / 0.25F) : 1.0F;
        float dry = clampFloat((life - 0.10F) / 0.62F, 0.0F, 1.0F);
        float wet = 1.0F - dry;

        // Light at the stain's block, floored at MIN_RENDER_BRIGHTNESS.
        float brightness = Math.max(BloodParticlesConfig.MIN_RENDER_BRIGHTNESS, field_1596.method_1782(class_189.method_645(field_1600), class_189.method_645(field_1601), class_189.method_645(field_1602)));
        // Drying darkens red and blue and lifts green slightly; the red factor runs from 1.03 when
        // fully wet to 0.81 when fully dry. Each channel is clamped to 0..1.
        float agedRed = clampFloat((field_2642 * BloodParticlesConfig.BLOOD_DECAL_COLOR_MULTIPLIER) * (0.95F + wet * 0.08F - dry * 0.14F), 0.0F, 1.0F);
        float agedGreen = clampFloat((field_2643 * BloodParticlesConfig.BLOOD_DECAL_COLOR_MULTIPLIER) * (0.86F + wet * 0.10F) + dry * 0.012F, 0.0F, 1.0F);
        float agedBlue = clampFloat((field_2644 * BloodParticlesConfig.BLOOD_DECAL_COLOR_MULTIPLIER) * (0.82F + wet * 0.08F - dry * 0.22F), 0.0F, 1.0F);
        // Alpha drops from 1.0 when wet to 0.84 when dry, then is scaled by fade.
        float agedAlpha = (0.94F + wet * 0.06F - dry * 0.10F) * fade;
        // The interpolated position minus field_2645..field_2647 gives the coordinates the lobes
        // are drawn at.
        float x = (float) (field_1597 + (field_1600 - field_1597) * tickDelta - field_2645);
        float y = (float) (field_1598 + (field_1601 - field_1598) * tickDelta - field_2646);
        float z = (float) (field_1599 + (field_1602 - field_1599) * tickDelta - field_2647);

        try {
            for (int i = 0; i < lobeCount; i++) {
                renderLobe(tessellator, x, y, z, i, brightness, agedRed, agedGreen, agedBlue, agedAlpha);
            }
        } finally {
            GL11.glPopAttrib();
        }
    }

    @Override
    public void method_1386() {
        if (!field_1630) {
            activeCount = Math.max(0, activeCount - 1);
        }
        super.method_1386();
    }

    public int method_2003() {
        return 3;
    }

    private void renderLobe(class_67 tessellator, float x, float y, float z, int index, float brightness, float red, float green, float blue, float alpha) {
        // At least six segments, whatever the configuration says.
        int segments = Math.max(6, BloodParticlesConfig.PROCEDURAL_SPLATTER_SEGMENTS);
        float half = size[index] * 0.5F;
        // Each lobe is turned by the shared rotation plus 0.71 radians per index, and its offset
        // is rotated by the same angle.
        float cos = (float) Math.cos(rotation + index * 0.71F);
        float sin = (float) Math.sin(rotation + index * 0.71F);
        float centerX = x + offsetX[index] * cos - offsetZ[index] * sin;
        float centerZ = z + offsetX[index] * sin + offsetZ[index] * cos;
        float narrow = stretch[index];

        // The outer fan is a center vertex plus segments + 1 rim vertices, the last repeating the
        // first to close the shape.
        tessellator.method_1691(GL11.GL_TRIANGLE_FAN);
        tessellator.method_1690(red * brightness, green * brightness, blue * brightness, BloodParticlesConfig.SPLATTER_EDGE_ALPHA * alpha);
        tessellator.method_1687(centerX, y, centerZ);

        for (int i = 0; i <= segments; i++) {
            double angle = Math.PI * 2.0D * i / segments;
            // Two waves, at twice and five times the angle, wobble the radius: with an edge
            // variation of 0.1, the rim stays within 1 ± 0.145 of half.
            double edge = 1.0D + Math.sin(angle * 2.0D + edgeSeed[index]) * BloodParticlesConfig.PROCEDURAL_SPLATTER_EDGE_VARIATION
                + Math.cos(angle * 5.0D + edgeSeed[index] * 0.7D) * BloodParticlesConfig.PROCEDURAL_SPLATTER_EDGE_VARIATION * 0.45D;
            double localX = Math.cos(angle) * half * edge;
            // stretch shrinks or widens the local Z axis before rotation, turning the circle into
            // an ellipse.
            double localZ = Math.sin(angle) * half * narrow * edge;
            tessellator.method_1687(
                centerX + cos * localX - sin * localZ,
                y,
                centerZ + sin * localX + cos * localZ
            );
        }
        tessellator.method_1685();

        // A smooth inner core at 52% of the radius, raised 0.0004 above the outer fan, is drawn
        // over it with red raised 3% (capped at 1), green at 0.78 and blue at 0.58.
        tessellator.method_1691(GL11.GL_TRIANGLE_FAN);
        tessellator.method_1690(
            Math.min(1.0F, red * brightness * 1.03F),
            green * brightness * 0.78F,
            blue * brightness * 0.58F,
            BloodParticlesConfig.SPLATTER_CORE_ALPHA * alpha
        );
        tessellator.method_1687(centerX, y + 0.0004D, centerZ);

        for (int i = 0; i <= segments; i++) {
            double angle = Math.PI * 2.0D * i / segments;
            double localX = Math.cos(angle) * half * 0.52D;
            double localZ = Math.sin(angle) * half * narrow * 0.52D;
            tessellator.method_1687(
                centerX + cos * localX - sin * localZ,
                y + 0.0004D,
                centerZ + sin * localX + cos * localZ
            );
        }
        tessellator.method_1685();
    }

    private int randomLifetime() {
        int min = BloodParticlesConfig.MIN_SPLATTER_LIFETIME_TICKS;
        int max = BloodParticlesConfig.MAX_SPLATTER_LIFETIME_TICKS;

        int scaledWorldLimit = BloodParticlesConfig.scaleLimit(BloodParticlesConfig.MAX_ACTIVE_SPLATTERS_PER_WORLD);
        // At 80% or more of the scaled world limit, max is halved but never below min: min 200 and
        // max 1000 give 500.
        if (activeCount >= (int) (scaledWorldLimit * 0.80D)) {
            max = Math.max(min, max / 2);
        }

        if (max <= min) {
            return min;
        }
        return min + field_1644.nextInt(max - min + 1);
    }

    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        return Math.min(value, max);
    }

    private static double clamp(double value, double min, double max) {
        if (value < min) {
            return min;
        }
        return Math.min(value, max);
    }

    private static float clampFloat(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        return Math.min(value, max);
    }

    private static double nextLayerOffset() {
        // Masking keeps the layer in 0..15 even after the counter wraps past the int range.
        int layer = nextLayer++ & 0x0F;
        return layer * BloodParticlesConfig.SPLATTER_LAYER_OFFSET;
    }

    private float randomRange(float min, float max) {
        if (max <= min) {
            return min;
        }
        return min + field_1644.nextFloat() * (max - min);
    }
}
