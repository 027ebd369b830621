// Stand-in for Minecraft b1.7.3's Screen: its buttons, mouse press and release, and render.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class class_32 extends class_584 {
    protected Minecraft client;
    public int field_152;
    public int field_153;
    protected List field_154 = new ArrayList();
    private class_33 pressed;

    public void init(Minecraft client, int width, int height) {
        this.client = client;
        this.field_152 = width;
        this.field_153 = height;
        this.field_154.clear();
        init();
    }

    public void init() {
    }

    public List buttons() {
        return field_154;
    }

    public void render(int mouseX, int mouseY) {
        for (Object button : field_154) {
            ((class_33) button).render(client, mouseX, mouseY);
        }
    }

    /**
     * Takes no mouse-button argument and plays no click sound, while the game's screen reacts only
     * to the left button and plays a click when a button is pressed.
     */
    public void mouseClicked(int mouseX, int mouseY) {
        for (Object entry : new ArrayList(field_154)) {
            class_33 button = (class_33) entry;
            if (button.method_1189(client, mouseX, mouseY)) {
                pressed = button;
                buttonClicked(button);
            }
        }
    }

    public void mouseReleased(int mouseX, int mouseY) {
        if (pressed != null) {
            pressed.mouseReleased(mouseX, mouseY);
            pressed = null;
        }
    }

    protected void buttonClicked(class_33 button) {
    }
}
