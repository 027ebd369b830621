// Stand-in for Minecraft b1.7.3's OptionsScreen: the music slider and Done (id 200), which saves the
// game options and closes the screen.
package net.minecraft;

import net.minecraft.client.GameOptions;

public class class_635 extends class_32 {
    private final GameOptions options;
    /** The ids of the buttons this screen's own handler was given. */
    public final java.util.List<Integer> handledButtonIds = new java.util.ArrayList<>();

    public class_635(GameOptions options) {
        this.options = options;
    }

    @Override
    public void init() {
        field_154.add(new class_597(class_271.field_1097.ordinal(), field_152 / 2 - 155, field_153 / 6,
                class_271.field_1097, options.label(class_271.field_1097), options.get(class_271.field_1097)));
        field_154.add(new class_33(200, field_152 / 2 - 100, field_153 / 6 + 168, 200, 20, "Done"));
    }

    @Override
    protected void buttonClicked(class_33 button) {
        handledButtonIds.add(button.field_1373);
        if (button.field_1374 && button.field_1373 == 200) {
            options.save();
            client.openScreen(null);
        }
    }
}
