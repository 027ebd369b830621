/*
 * Hooks blood effects into class_75's particle lifecycle. After removeDeadParticles it advances
 * BloodGroundStainManager and BloodParticlesClientDamageTracker, and after render it draws ground
 * stains with the same entity and tickDelta. At the start of setWorld it clears particle counters,
 * stain state and the damage tracker. Because ticking rides on removeDeadParticles, stains and the
 * tracker advance only as often as that method is called.
 */
package com.welsario.bloodparticles.mixin;

import com.welsario.bloodparticles.client.BloodParticlesClientDamageTracker;
import com.welsario.bloodparticles.client.particle.BloodDripParticle;
import com.welsario.bloodparticles.client.particle.BloodGroundStainManager;
import com.welsario.bloodparticles.client.particle.BloodSplatterParticle;

import net.minecraft.class_18;
import net.minecraft.class_57;
import net.minecraft.class_75;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_75.class)
public abstract class ParticleManagerMixin {

    @Inject(method = "removeDeadParticles", at = @At("RETURN"))
    private void bloodparticles$tickStains(CallbackInfo ci) {
        BloodGroundStainManager.tick();
        BloodParticlesClientDamageTracker.tick();
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void bloodparticles$renderStains(class_57 entity, float tickDelta, CallbackInfo ci) {
        BloodGroundStainManager.render(entity, tickDelta);
    }

    @Inject(method = "setWorld", at = @At("HEAD"))
    private void bloodparticles$resetCounters(class_18 world, CallbackInfo ci) {
        BloodDripParticle.resetActiveCount();
        BloodSplatterParticle.resetActiveCount();
        BloodGroundStainManager.reset(world);
        BloodParticlesClientDamageTracker.reset();
    }
}
