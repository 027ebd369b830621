// Stand-in for Minecraft b1.7.3's Particle: a small entity that ages, falls by its gravity strength,
// stops on blocks and is drawn as a camera-facing sprite from particles.png.
package net.minecraft;

public class class_77 extends class_57 {
    public static double field_2645;
    public static double field_2646;
    public static double field_2647;

    protected int field_2635;
    protected int field_2638;
    protected int field_2639;
    protected float field_2640;
    protected float field_2641;
    protected float field_2642 = 1.0F;
    protected float field_2643 = 1.0F;
    protected float field_2644 = 1.0F;

    public class_77(class_18 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        super(world);
        setSize(0.2F, 0.2F);
        setPosition(x, y, z);
        // Velocity is kept exactly as passed; Minecraft's particle constructor adds a random
        // spread to the given velocity and rescales it, so stub particles follow the passed
        // direction without scatter.
        field_1603 = velocityX;
        field_1604 = velocityY;
        field_1605 = velocityZ;
        field_2640 = (field_1644.nextFloat() * 0.5F + 0.5F) * 2.0F;
        field_2639 = (int) (4.0F / (field_1644.nextFloat() * 0.9F + 0.1F));
    }

    @Override
    public void method_1370() {
        field_1597 = field_1600;
        field_1598 = field_1601;
        field_1599 = field_1602;
        if (field_2638++ >= field_2639) {
            method_1386();
        }
        field_1604 -= 0.04D * field_2641;
        move(field_1603, field_1604, field_1605);
        field_1603 *= 0.98D;
        field_1604 *= 0.98D;
        field_1605 *= 0.98D;
        if (field_1623) {
            field_1603 *= 0.7D;
            field_1605 *= 0.7D;
        }
    }

    public void method_2002(class_67 tessellator, float tickDelta, float cosYaw, float cosPitch, float sinYaw,
                            float sinYawSinPitch, float cosYawSinPitch) {
        float minU = (field_2635 % 16) / 16.0F;
        float maxU = minU + 0.0624375F;
        float minV = (field_2635 / 16) / 16.0F;
        float maxV = minV + 0.0624375F;
        float size = 0.1F * field_2640;
        float x = (float) (field_1597 + (field_1600 - field_1597) * tickDelta - field_2645);
        float y = (float) (field_1598 + (field_1601 - field_1598) * tickDelta - field_2646);
        float z = (float) (field_1599 + (field_1602 - field_1599) * tickDelta - field_2647);
        float light = field_1596.method_1782(class_189.method_645(field_1600), class_189.method_645(field_1601), class_189.method_645(field_1602));
        tessellator.method_1690(field_2642 * light, field_2643 * light, field_2644 * light, 1.0F);
        tessellator.method_1688(x - cosYaw * size - sinYawSinPitch * size, y - cosPitch * size, z - sinYaw * size - cosYawSinPitch * size, maxU, maxV);
        tessellator.method_1688(x - cosYaw * size + sinYawSinPitch * size, y + cosPitch * size, z - sinYaw * size + cosYawSinPitch * size, maxU, minV);
        tessellator.method_1688(x + cosYaw * size + sinYawSinPitch * size, y + cosPitch * size, z + sinYaw * size + cosYawSinPitch * size, minU, minV);
        tessellator.method_1688(x + cosYaw * size - sinYawSinPitch * size, y - cosPitch * size, z + sinYaw * size - cosYawSinPitch * size, minU, maxV);
    }

    public int method_2003() {
        return 0;
    }
}
