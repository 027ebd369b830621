/*
 * Adds a BloodIntensitySliderWidget to field_154 after class_635's init finishes, unless field_154
 * already holds a class_33 whose field_1373 is 210.
 */
package com.welsario.bloodparticles.mixin.client;

import com.welsario.bloodparticles.client.gui.BloodIntensitySliderWidget;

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
    private void bloodparticles$addIntensitySlider(CallbackInfo ci) {
        for (int i = 0; i < this.field_154.size(); i++) {
            Object entry = this.field_154.get(i);
            if (entry instanceof class_33) {
                class_33 button = (class_33) entry;
                // A single matching entry ends the whole method, not just the loop, so no slider
                // is added.
                if (button.field_1373 == 210) return;
            }
        }
        // The position is derived from field_152 and field_153: with 400 and 240 the slider lands
        // at x 125, y 112.
        this.field_154.add(new BloodIntensitySliderWidget(this.field_152 / 2 - 75, this.field_153 / 6 + 72));
    }
}
