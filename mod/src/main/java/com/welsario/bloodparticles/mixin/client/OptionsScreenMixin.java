/*
 * Adds a blood intensity slider and a mode button to class_635 after its init returns, and
 * intercepts its buttonClicked before the original body runs. Init adds each widget only when no
 * class_33 in field_154 already has its ID, so repeated init calls create no duplicates.
 */
package com.welsario.bloodparticles.mixin.client;

import com.welsario.bloodparticles.client.gui.BloodIntensitySliderWidget;
import com.welsario.bloodparticles.client.gui.BloodParticleModeButtonWidget;

import net.minecraft.class_32;
import net.minecraft.class_33;
import net.minecraft.class_635;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_635.class)
public abstract class OptionsScreenMixin extends class_32 {
    @Inject(method = "init", at = @At("RETURN"))
    private void bloodparticles$addBloodControls(CallbackInfo ci) {
        if (!hasButton(BloodIntensitySliderWidget.ID)) {
            // With field_152 at 320, the slider's x is 320/2-155 = 5 and the mode button's x is
            // 320/2+5 = 165, so both share one row at field_153/6+72.
            this.field_154.add(new BloodIntensitySliderWidget(this.field_152 / 2 - 155, this.field_153 / 6 + 72));
        }

        if (!hasButton(BloodParticleModeButtonWidget.ID)) {
            this.field_154.add(new BloodParticleModeButtonWidget(this.field_152 / 2 + 5, this.field_153 / 6 + 72));
        }
    }

    @Inject(method = "buttonClicked", at = @At("HEAD"), cancellable = true)
    private void bloodparticles$handleBloodControls(class_33 button, CallbackInfo ci) {
        // Null or any other ID falls through to the original handler.
        if (button == null || button.field_1373 != BloodParticleModeButtonWidget.ID) {
            return;
        }

        if (button instanceof BloodParticleModeButtonWidget) {
            ((BloodParticleModeButtonWidget) button).toggleMode();
        }

        // The click is cancelled even if the instance check fails, so the original handler never
        // receives this ID.
        ci.cancel();
    }

    private boolean hasButton(int id) {
        for (int i = 0; i < this.field_154.size(); i++) {
            Object entry = this.field_154.get(i);
            // Entries that are not class_33 are skipped.
            if (entry instanceof class_33 && ((class_33) entry).field_1373 == id) {
                return true;
            }
        }

        return false;
    }
}
