// Stand-in for Minecraft b1.7.3's DrawContext: draws a part of the bound 256x256 GUI texture in the
// current GL color.
package net.minecraft;

import org.lwjgl.opengl.GL11;

public class class_584 {
    public void method_1936(int x, int y, int u, int v, int width, int height) {
        float scale = 1.0F / 256.0F;
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(u * scale, (v + height) * scale);
        GL11.glVertex2f(x, y + height);
        GL11.glTexCoord2f((u + width) * scale, (v + height) * scale);
        GL11.glVertex2f(x + width, y + height);
        GL11.glTexCoord2f((u + width) * scale, v * scale);
        GL11.glVertex2f(x + width, y);
        GL11.glTexCoord2f(u * scale, v * scale);
        GL11.glVertex2f(x, y);
        GL11.glEnd();
    }
}
