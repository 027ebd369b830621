// Stand-in for Minecraft b1.7.3's World: a flat stone floor (top at y = 4) with placed blocks on it,
// its entities and players, and addParticle forwarded to its listeners (the world renderer).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class class_18 {
    public static final int FLOOR_TOP = 4;

    public boolean field_180;
    public List field_198 = new ArrayList();
    public List field_200 = new ArrayList();
    public Random field_214 = new Random();
    private final Map<Long, int[]> placed = new HashMap<>();
    private final List<class_471> listeners = new ArrayList<>();

    public class_18(boolean remote) {
        this.field_180 = remote;
    }

    public void addListener(class_471 listener) {
        listeners.add(listener);
    }

    /**
     * The listeners are not told of the new entity, unlike the game's world, which notifies them
     * when an entity is added.
     */
    public void spawnEntity(class_57 entity) {
        field_198.add(entity);
        if (entity instanceof class_54) {
            field_200.add(entity);
        }
    }

    public void removeEntity(class_57 entity) {
        field_198.remove(entity);
        field_200.remove(entity);
    }

    public void tick() {
        for (Object entry : field_198.toArray()) {
            class_57 entity = (class_57) entry;
            if (!entity.field_1630) {
                entity.method_1370();
            }
            if (entity.field_1630) {
                removeEntity(entity);
            }
        }
    }

    /**
     * Only stores the id and meta, with no neighbour, lighting or listener updates as in the
     * game's world.
     */
    public void setBlock(int x, int y, int z, int id, int meta) {
        placed.put(key(x, y, z), new int[] {id, meta});
    }

    public int method_1776(int x, int y, int z) {
        int[] block = placed.get(key(x, y, z));
        if (block != null) {
            return block[0];
        }
        return y >= 0 && y < FLOOR_TOP ? class_17.STONE.field_1915 : 0;
    }

    public int method_1778(int x, int y, int z) {
        int[] block = placed.get(key(x, y, z));
        return block == null ? 0 : block[1];
    }

    /**
     * Always full brightness, where the game's world returns a value from the light level at that
     * block.
     */
    public float method_1782(int x, int y, int z) {
        return 1.0F;
    }

    public void method_178(String name, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        for (class_471 listener : listeners) {
            listener.addParticle(name, x, y, z, velocityX, velocityY, velocityZ);
        }
    }

    /** Sound is a device; the stand-in plays none. */
    public void method_191(class_57 entity, String sound, float volume, float pitch) {
    }

    public List<class_25> getCollisionBoxes(class_25 area) {
        List<class_25> boxes = new ArrayList<>();
        for (int x = class_189.method_645(area.field_129); x <= class_189.method_645(area.field_132); x++) {
            for (int y = class_189.method_645(area.field_130) - 1; y <= class_189.method_645(area.field_133); y++) {
                for (int z = class_189.method_645(area.field_131); z <= class_189.method_645(area.field_134); z++) {
                    class_17 block = class_17.field_1937[method_1776(x, y, z)];
                    class_25 box = block == null ? null : block.method_1624(this, x, y, z);
                    if (box != null && box.intersects(area)) {
                        boxes.add(box);
                    }
                }
            }
        }
        return boxes;
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (y & 0xFFFL);
    }
}
