// Stand-in for Minecraft b1.7.3's ButtonWidget.
package net.minecraft;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;

public class class_33 extends class_584 {
    public int field_1368;
    public int field_1369;
    public int field_1370;
    public int field_1371;
    public String field_1372;
    public int field_1373;
    public boolean field_1374 = true;
    public boolean field_1375 = true;

    public class_33(int id, int x, int y, int width, int height, String text) {
        this.field_1373 = id;
        this.field_1370 = x;
        this.field_1371 = y;
        this.field_1368 = width;
        this.field_1369 = height;
        this.field_1372 = text;
    }

    /**
     * The texture row depends only on field_1374 and there is no hover row, and no label is drawn,
     * while the game's button highlights the row under the mouse and draws its text centred.
     */
    public void render(Minecraft client, int mouseX, int mouseY) {
        if (!field_1375) {
            return;
        }
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, client.field_2814.method_1100("/gui/gui.png"));
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        int v = 46 + (field_1374 ? 20 : 0);
        method_1936(field_1370, field_1371, 0, v, field_1368 / 2, field_1369);
        method_1936(field_1370 + field_1368 / 2, field_1371, 200 - field_1368 / 2, v, field_1368 / 2, field_1369);
        method_1188(client, mouseX, mouseY);
    }

    protected void method_1188(Minecraft client, int mouseX, int mouseY) {
    }

    public boolean method_1189(Minecraft client, int mouseX, int mouseY) {
        return field_1374 && field_1375 && mouseX >= field_1370 && mouseY >= field_1371
                && mouseX < field_1370 + field_1368 && mouseY < field_1371 + field_1369;
    }

    public void mouseReleased(int mouseX, int mouseY) {
    }
}
