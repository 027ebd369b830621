// Stand-in for Minecraft b1.7.3's ParticleManager: four render groups of particles, ticked each
// client tick and drawn each frame (groups 0-2 by render, group 3 by renderLit).
package net.minecraft;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.opengl.GL11;

public class class_75 {
    private static final String[] GROUP_TEXTURES = {"/particles.png", "/terrain.png", "/gui/items.png"};

    private final List<class_77>[] groups = new List[] {new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList()};
    private final class_76 textureManager;

    public class_75(class_76 textureManager) {
        this.textureManager = textureManager;
    }

    public void method_325(class_77 particle) {
        List<class_77> group = groups[particle.method_2003()];
        if (group.size() >= 4000) {
            group.remove(0);
        }
        group.add(particle);
    }

    public void removeDeadParticles() {
        for (List<class_77> group : groups) {
            for (int i = 0; i < group.size(); i++) {
                group.get(i).method_1370();
            }
            Iterator<class_77> iterator = group.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().field_1630) {
                    iterator.remove();
                }
            }
        }
    }

    public void render(class_57 camera, float tickDelta) {
        float[] view = view(camera);
        class_77.field_2645 = camera.field_1597 + (camera.field_1600 - camera.field_1597) * tickDelta;
        class_77.field_2646 = camera.field_1598 + (camera.field_1601 - camera.field_1598) * tickDelta;
        class_77.field_2647 = camera.field_1599 + (camera.field_1602 - camera.field_1599) * tickDelta;
        for (int g = 0; g < 3; g++) {
            if (groups[g].isEmpty()) {
                continue;
            }
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureManager.method_1100(GROUP_TEXTURES[g]));
            class_67 tessellator = class_67.field_2054;
            tessellator.method_1695();
            for (class_77 particle : groups[g]) {
                particle.method_2002(tessellator, tickDelta, view[0], view[1], view[2], view[3], view[4]);
            }
            tessellator.method_1685();
            GL11.glDisable(GL11.GL_TEXTURE_2D);
        }
    }

    public void renderLit(class_57 camera, float tickDelta) {
        float[] view = view(camera);
        for (class_77 particle : groups[3]) {
            particle.method_2002(class_67.field_2054, tickDelta, view[0], view[1], view[2], view[3], view[4]);
        }
    }

    /**
     * The world argument is ignored here, unlike the game's ParticleManager, which also stores it
     * for the particles it spawns itself.
     */
    public void setWorld(class_18 world) {
        for (List<class_77> group : groups) {
            group.clear();
        }
    }

    /** How many particles the group holds. */
    public int count(int group) {
        // The game's ParticleManager has no such per-group count. Here a group outside 0-3 throws
        // ArrayIndexOutOfBoundsException.
        return groups[group].size();
    }

    private static float[] view(class_57 camera) {
        float yaw = camera.field_1606 * (float) Math.PI / 180.0F;
        float pitch = camera.field_1607 * (float) Math.PI / 180.0F;
        float cosYaw = class_189.method_646(yaw);
        float sinYaw = class_189.method_644(yaw);
        float sinPitch = class_189.method_644(pitch);
        return new float[] {cosYaw, class_189.method_646(pitch), sinYaw, -sinYaw * sinPitch, cosYaw * sinPitch};
    }
}
