// Stand-in for Minecraft b1.7.3's Material.
package net.minecraft;

public class class_15 {
    public static final class_15 STONE = new class_15(false);
    public static final class_15 PLANT = new class_15(false);
    public static final class_15 WOOD = new class_15(false);
    public static final class_15 SNOW_LAYER = new class_15(false);

    private final boolean fluid;

    public class_15(boolean fluid) {
        this.fluid = fluid;
    }

    public boolean method_893() {
        return fluid;
    }
}
