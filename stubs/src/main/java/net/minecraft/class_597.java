// Stand-in for Minecraft b1.7.3's SliderWidget: a 150x20 button whose value (0..1) follows the mouse
// while it is dragged.
package net.minecraft;

import net.minecraft.client.Minecraft;

public class class_597 extends class_33 {
    public float field_2591;
    public boolean field_2592;
    private final class_271 option;

    public class_597(int id, int x, int y, class_271 option, String text, float value) {
        super(id, x, y, 150, 20, text);
        this.option = option;
        this.field_2591 = value;
    }

    /**
     * Moves the value while it is dragged but draws no slider handle, which the game's slider
     * renders at the current value.
     */
    @Override
    protected void method_1188(Minecraft client, int mouseX, int mouseY) {
        if (field_1375 && field_2592) {
            follow(client, mouseX);
        }
    }

    @Override
    public boolean method_1189(Minecraft client, int mouseX, int mouseY) {
        if (!super.method_1189(client, mouseX, mouseY)) {
            return false;
        }
        follow(client, mouseX);
        field_2592 = true;
        return true;
    }

    @Override
    public void mouseReleased(int mouseX, int mouseY) {
        field_2592 = false;
    }

    private void follow(Minecraft client, int mouseX) {
        field_2591 = Math.max(0.0F, Math.min(1.0F, (float) (mouseX - (field_1370 + 4)) / (float) (field_1368 - 8)));
        client.options.set(option, field_2591);
        field_1372 = client.options.label(option);
    }
}
