// Stand-in for Minecraft b1.7.3's game option keys.
package net.minecraft;

public enum class_271 {
    field_1097("Music");

    public final String title;

    class_271(String title) {
        this.title = title;
    }
}
