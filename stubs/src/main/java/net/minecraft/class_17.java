// Stand-in for Minecraft b1.7.3's Block: ids, materials, collision boxes and sprite indices of the
// blocks the mod looks at, plus the solid blocks the stand-in world is made of.
package net.minecraft;

public class class_17 {
    public static final class_17[] field_1937 = new class_17[256];

    public static final class_17 STONE = new class_17(1, class_15.STONE, 1);
    public static final class_17 field_1950 = new class_17(6, class_15.PLANT, 15).withShape(null);
    public static final class_17 field_1845 = new class_17(31, class_15.PLANT, 39).withShape(null);
    public static final class_17 field_1846 = new class_17(32, class_15.PLANT, 55).withShape(null);
    public static final class_17 field_1878 = new class_17(37, class_15.PLANT, 13).withShape(null);
    public static final class_17 field_1879 = new class_17(38, class_15.PLANT, 12).withShape(null);
    public static final class_17 field_1880 = new class_17(39, class_15.PLANT, 29).withShape(null);
    public static final class_17 field_1881 = new class_17(40, class_15.PLANT, 28).withShape(null);
    /**
     * A fixed thin box on the low-x side whatever the meta, while the game's doors size their box
     * from the facing and open state in the meta.
     */
    public static final class_17 field_1853 = new class_17(64, class_15.WOOD, 97).withShape(new class_25(0, 0, 0, 0.1875, 1, 1));
    public static final class_17 field_1860 = new class_17(71, class_15.STONE, 98).withShape(new class_25(0, 0, 0, 0.1875, 1, 1));
    public static final class_17 field_1867 = new class_17(78, class_15.SNOW_LAYER, 66) {
        @Override
        public class_25 method_1624(class_18 world, int x, int y, int z) {
            int meta = world.method_1778(x, y, z) & 7;
            return new class_25(x, y, z, x + 1, y + (meta + 1) / 8.0D, z + 1);
        }
    };
    public static final class_17 field_1902 = new class_17(85, class_15.WOOD, 4).withShape(new class_25(0.375, 0, 0.375, 0.625, 1.5, 0.625));
    /**
     * A fixed flat box, while the game's trapdoor changes its box with the open state in its meta.
     */
    public static final class_17 field_1913 = new class_17(96, class_15.WOOD, 84).withShape(new class_25(0, 0, 0, 1, 0.1875, 1));

    public final int field_1915;
    public final class_15 field_1900;
    private final int sprite;
    private class_25 shape = new class_25(0, 0, 0, 1, 1, 1);

    protected class_17(int id, class_15 material, int sprite) {
        this.field_1915 = id;
        this.field_1900 = material;
        this.sprite = sprite;
        field_1937[id] = this;
    }

    private class_17 withShape(class_25 shape) {
        this.shape = shape;
        return this;
    }

    public boolean method_1576() {
        return true;
    }

    public class_25 method_1624(class_18 world, int x, int y, int z) {
        return shape == null ? null : shape.offset(x, y, z);
    }

    /**
     * One sprite for every side and meta, where game blocks such as doors pick the sprite by side
     * and meta.
     */
    public int method_1627(int side, int meta) {
        return sprite;
    }
}
