// Stand-in for Minecraft b1.7.3's Tessellator: collects vertices and draws them with GL immediate
// mode, counting the vertices it drew.
package net.minecraft;

import org.lwjgl.opengl.GL11;

public class class_67 {
    public static final class_67 field_2054 = new class_67();

    private double[] vertices = new double[5 * 1024];
    private float[] colors = new float[4 * 1024];
    private int count;
    private int mode;
    private boolean textured;
    private float red = 1.0F;
    private float green = 1.0F;
    private float blue = 1.0F;
    private float alpha = 1.0F;
    private long drawn;

    public void method_1695() {
        method_1691(GL11.GL_QUADS);
    }

    /**
     * Keeps the colour from the previous batch and has no check that a batch is already open,
     * while the game's tessellator drops colour on start and throws when started twice or drawn
     * while idle.
     */
    public void method_1691(int mode) {
        this.mode = mode;
        this.count = 0;
        this.textured = false;
    }

    public void method_1690(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /**
     * Every vertex carries a colour, white if none was set, where the game's tessellator sends
     * colour only after a colour call.
     */
    public void method_1687(double x, double y, double z) {
        if (count == vertices.length / 5) {
            vertices = java.util.Arrays.copyOf(vertices, vertices.length * 2);
            colors = java.util.Arrays.copyOf(colors, colors.length * 2);
        }
        vertices[count * 5] = x;
        vertices[count * 5 + 1] = y;
        vertices[count * 5 + 2] = z;
        colors[count * 4] = red;
        colors[count * 4 + 1] = green;
        colors[count * 4 + 2] = blue;
        colors[count * 4 + 3] = alpha;
        count++;
    }

    public void method_1688(double x, double y, double z, double u, double v) {
        textured = true;
        method_1687(x, y, z);
        vertices[count * 5 - 2] = u;
        vertices[count * 5 - 1] = v;
    }

    public void method_1685() {
        if (count > 0) {
            GL11.glBegin(mode);
            for (int i = 0; i < count; i++) {
                GL11.glColor4f(colors[i * 4], colors[i * 4 + 1], colors[i * 4 + 2], colors[i * 4 + 3]);
                if (textured) {
                    GL11.glTexCoord2d(vertices[i * 5 + 3], vertices[i * 5 + 4]);
                }
                GL11.glVertex3d(vertices[i * 5], vertices[i * 5 + 1], vertices[i * 5 + 2]);
            }
            GL11.glEnd();
            drawn += count;
        }
        count = 0;
    }

    /** Vertices drawn since the last call, which starts the count again. */
    public long takeDrawnCount() {
        long result = drawn;
        drawn = 0;
        return result;
    }
}
