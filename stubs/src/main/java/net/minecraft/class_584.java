// Stand-in for Minecraft b1.7.3's DrawContext: draws a part of the bound 256x256 GUI texture.
package net.minecraft;

import org.lwjgl.opengl.GL11;

public class class_584 {
    public void method_1936(int x, int y, int u, int v, int width, int height) {
        float scale = 1.0F / 256.0F;
        class_67 tessellator = class_67.field_2054;
        float[] color = new float[16];
        GL11.glGetFloat(GL11.GL_CURRENT_COLOR, java.nio.FloatBuffer.wrap(color));
        tessellator.method_1695();
        tessellator.method_1690(color[0], color[1], color[2], color[3]);
        tessellator.method_1688(x, y + height, 0, u * scale, (v + height) * scale);
        tessellator.method_1688(x + width, y + height, 0, (u + width) * scale, (v + height) * scale);
        tessellator.method_1688(x + width, y, 0, (u + width) * scale, v * scale);
        tessellator.method_1688(x, y, 0, u * scale, v * scale);
        tessellator.method_1685();
    }
}
