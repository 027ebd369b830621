// Stand-in for Minecraft b1.7.3's MathHelper.
package net.minecraft;

public final class class_189 {
    private class_189() {
    }

    /**
     * Uses exact Math.sin, while the game's version reads a precomputed table, so the results
     * differ slightly.
     */
    public static float method_644(float radians) {
        return (float) Math.sin(radians);
    }

    public static int method_645(double value) {
        return (int) Math.floor(value);
    }

    public static float method_646(float radians) {
        return (float) Math.cos(radians);
    }
}
