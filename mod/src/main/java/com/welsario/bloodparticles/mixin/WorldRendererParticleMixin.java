/*
 * Intercepts class_471.addParticle for the two blood particle names and handles them in place of
 * the original method. Drip requests become BloodDripParticle instances handed to
 * field_2808.method_325. Splatter requests first try BloodGroundStainManager.add and fall back to
 * a BloodSplatterParticle. Each path is skipped beyond 100 units from the camera entity or when
 * its canSpawn check returns false. All other names pass through untouched.
 */
package com.welsario.bloodparticles.mixin;

import com.welsario.bloodparticles.client.particle.BloodDripParticle;
import com.welsario.bloodparticles.client.particle.BloodGroundStainManager;
import com.welsario.bloodparticles.client.particle.BloodSplatterParticle;

import net.minecraft.class_127;
import net.minecraft.class_471;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_471.class)
public abstract class WorldRendererParticleMixin {
    private static final String BLOOD_DRIP_PARTICLE = "bloodparticles_b173:drip";
    private static final String BLOOD_SPLATTER_PARTICLE = "bloodparticles_b173:splatter";
    /**
     * Compared as squares against the squared distance, so 100 becomes 10000 and no square root is
     * needed.
     */
    private static final double MAX_DRIP_DISTANCE = 100.0D;
    private static final double MAX_STAIN_DISTANCE = 100.0D;

    @Shadow
    private Minecraft field_1814;

    @Inject(method = "addParticle", at = @At("HEAD"), cancellable = true)
    private void bloodparticles$addCustomParticle(String name, double x, double y, double z, double velocityX, double velocityY, double velocityZ, CallbackInfo ci) {
        if (!BLOOD_DRIP_PARTICLE.equals(name) && !BLOOD_SPLATTER_PARTICLE.equals(name)) {
            return;
        }

        // Cancelled before the null checks, so these names never reach the original method. This
        // holds even when the client state below is incomplete and the particle is simply dropped.
        ci.cancel();
        if (this.field_1814 == null || this.field_1814.field_2808 == null || this.field_1814.field_2807 == null || this.field_1814.field_2804 == null) {
            return;
        }

        class_127 camera = this.field_1814.field_2807;
        double dx = camera.field_1600 - x;
        double dy = camera.field_1601 - y;
        double dz = camera.field_1602 - z;
        // Example: camera at (0,64,0) and a drip at (60,64,80) gives 3600+0+6400 = 10000, which is
        // not above 10000, so it spawns. At (61,64,80) the sum is 10121 and the drip is dropped.
        if (BLOOD_DRIP_PARTICLE.equals(name)) {
            if (dx * dx + dy * dy + dz * dz > MAX_DRIP_DISTANCE * MAX_DRIP_DISTANCE) {
                return;
            }
            if (BloodDripParticle.canSpawn()) {
                this.field_1814.field_2808.method_325(new BloodDripParticle(this.field_1814.field_2804, x, y, z, velocityX, velocityY, velocityZ));
            }
            return;
        }

        if (dx * dx + dy * dy + dz * dz > MAX_STAIN_DISTANCE * MAX_STAIN_DISTANCE) return;
        // A stain is preferred, and the splatter particle is used only when the stain manager
        // refuses; if both refuse, nothing is shown.
        if (BloodGroundStainManager.canSpawn()) {
            BloodGroundStainManager.add(this.field_1814.field_2804, x, y, z, velocityX, velocityY, velocityZ);
        } else if (BloodSplatterParticle.canSpawn()) {
            this.field_1814.field_2808.method_325(new BloodSplatterParticle(this.field_1814.field_2804, x, y, z, velocityX, velocityY, velocityZ));
        }
    }
}
