// Stand-in for Minecraft b1.7.3's WorldRenderer, as far as particles go: the world forwards
// addParticle to it. The vanilla particle kinds and the terrain renderer are not rebuilt.
package net.minecraft;

import net.minecraft.client.Minecraft;

public class class_471 {
    private Minecraft field_1814;

    public class_471(Minecraft client) {
        this.field_1814 = client;
    }

    /**
     * The body is empty here, so no particle is spawned by name, unlike the game, which spawns the
     * named vanilla particle.
     */
    public void addParticle(String name, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
    }
}
