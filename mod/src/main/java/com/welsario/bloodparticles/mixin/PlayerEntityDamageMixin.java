/*
 * Mirrors LivingEntityDamageMixin for class_54. The HEAD hook snapshots field_1036 and re-arms the
 * death flag while health is positive. The RETURN hook calls
 * BloodParticlesNetworking.sendBloodEvent only when damage succeeded and field_1036 actually fell.
 * Unlike that mixin it applies no BloodDamageFilters check, so only the field_1596 test and the
 * tick throttle can hold back such an event.
 */
package com.welsario.bloodparticles.mixin;

import com.welsario.bloodparticles.BloodParticlesConfig;
import com.welsario.bloodparticles.BloodParticlesNetworking;

import net.minecraft.class_54;
import net.minecraft.class_57;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_54.class)
public abstract class PlayerEntityDamageMixin {
    @Unique
    private int bloodparticles$healthBeforeDamage;

    @Unique
    private boolean bloodparticles$deathEffectTriggered;

    /**
     * Set far in the past, so the first hit is not throttled.
     */
    @Unique
    private int bloodparticles$lastBloodEffectAge = -100000;

    @Inject(method = "damage", at = @At("HEAD"))
    private void bloodparticles$capturePlayerHealth(class_57 attacker, int damage, CallbackInfoReturnable<Boolean> cir) {
        class_54 player = (class_54) (Object) this;
        // field_1036 is read through a cast because this mixin declares no shadow field for it.
        this.bloodparticles$healthBeforeDamage = player.field_1036;

        if (player.field_1036 > 0) {
            this.bloodparticles$deathEffectTriggered = false;
        }
    }

    @Inject(method = "damage", at = @At("RETURN"))
    private void bloodparticles$spawnAfterPlayerDamage(class_57 attacker, int damage, CallbackInfoReturnable<Boolean> cir) {
        class_54 player = (class_54) (Object) this;
        // A call that returns false, or leaves field_1036 at or above the snapshot, sends nothing.
        if (!cir.getReturnValue() || player.field_1036 >= this.bloodparticles$healthBeforeDamage) {
            return;
        }
        if (player.field_1596 == null || player.field_1596.field_180) {
            return;
        }

        // Example: snapshot 4, field_1036 now -2 and flag false gives true. A second hit while
        // still at -2 has snapshot -2, so it gives false, and HEAD leaves the flag set.
        boolean died = !this.bloodparticles$deathEffectTriggered
                && this.bloodparticles$healthBeforeDamage > 0
                && player.field_1036 <= 0;

        int minTicks = Math.max(0, BloodParticlesConfig.MIN_TICKS_BETWEEN_BLOOD_EVENTS);
        // Deaths skip the interval check, so the fatal event is never throttled away.
        if (!died && player.field_1645 - this.bloodparticles$lastBloodEffectAge < minTicks) {
            return;
        }
        this.bloodparticles$lastBloodEffectAge = player.field_1645;
        if (died) this.bloodparticles$deathEffectTriggered = true;

        BloodParticlesNetworking.sendBloodEvent(player, damage, died);
    }
}
