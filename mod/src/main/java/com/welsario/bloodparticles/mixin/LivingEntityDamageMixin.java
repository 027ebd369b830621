/*
 * Sends a blood event when a non-player class_127 actually loses field_1036 in damage. The HEAD
 * hook records field_1036 before damage runs and re-arms the death flag. The RETURN hook compares
 * against that snapshot and applies filters and a tick throttle. It then calls
 * BloodParticlesNetworking.sendBloodEvent with the damage and whether this hit was the fatal one.
 * The three unique fields are per-entity state shared by both hooks, and they rely on HEAD running
 * before RETURN within the same call.
 */
package com.welsario.bloodparticles.mixin;

import com.welsario.bloodparticles.BloodDamageFilters;
import com.welsario.bloodparticles.BloodParticlesConfig;
import com.welsario.bloodparticles.BloodParticlesNetworking;

import net.minecraft.class_127;
import net.minecraft.class_54;
import net.minecraft.class_57;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_127.class)
public abstract class LivingEntityDamageMixin {
    @Shadow
    public int field_1036;

    @Unique
    private int bloodparticles$healthBeforeDamage;

    @Unique
    private boolean bloodparticles$deathEffectTriggered;

    /**
     * Starts far in the past, so the first hit passes the throttle for any interval up to 100000
     * ticks; with field_1645 at 0 the gap is 100000.
     */
    @Unique
    private int bloodparticles$lastBloodEffectAge = -100000;

    @Inject(method = "damage", at = @At("HEAD"))
    private void bloodparticles$captureHealth(class_57 attacker, int damage, CallbackInfoReturnable<Boolean> cir) {
        this.bloodparticles$healthBeforeDamage = this.field_1036;
        // While the entity is still alive, a later death may trigger its effect again.
        if (this.field_1036 > 0) {
            this.bloodparticles$deathEffectTriggered = false;
        }
    }

    @Inject(method = "damage", at = @At("RETURN"))
    private void bloodparticles$spawnAfterDamage(class_57 attacker, int damage, CallbackInfoReturnable<Boolean> cir) {
        // Nothing is sent when damage returned false or field_1036 did not fall below the
        // snapshot, for example staying at 10 from 10.
        if (!cir.getReturnValue() || this.field_1036 >= this.bloodparticles$healthBeforeDamage) {
            return;
        }

        class_127 entity = (class_127) (Object) this;
        // class_54 instances are skipped here because PlayerEntityDamageMixin sends their events
        // from its own hooks.
        if (entity instanceof class_54) {
            return;
        }

        if (entity.field_1596 == null || entity.field_1596.field_180) {
            return;
        }

        if (BloodDamageFilters.shouldSuppressServerBlood(entity, attacker)) {
            return;
        }

        // Counts as a death only on the hit that takes field_1036 from above zero to zero or
        // below. It counts only once, until a later call starts with field_1036 above zero again.
        boolean died = !this.bloodparticles$deathEffectTriggered
            && this.bloodparticles$healthBeforeDamage > 0
            && this.field_1036 <= 0;

        // Throttle non-lethal hits to one event per interval; a death always sends its event.
        int minTicks = Math.max(0, BloodParticlesConfig.MIN_TICKS_BETWEEN_BLOOD_EVENTS);
        // Example: minTicks 5, last event at age 20 and a hit at age 23 gives 3 < 5, so the hit is
        // dropped. Math.max makes a negative setting act as 0, which lets every hit through.
        if (!died && entity.field_1645 - this.bloodparticles$lastBloodEffectAge < minTicks) {
            return;
        }
        // Deaths also update the age, so a hit right after a death is throttled against it.
        this.bloodparticles$lastBloodEffectAge = entity.field_1645;
        if (died) this.bloodparticles$deathEffectTriggered = true;

        BloodParticlesNetworking.sendBloodEvent(entity, damage, died);
    }
}
