/*
 * Slider whose knob position maps to a 0-to-1 value. The value is written to
 * BloodParticlesClientSettings on every change, and the label is then re-read from settings. A
 * click inside the button sets field_2592, and while it stays set, each draw updates the value
 * from the mouse X.
 */
package com.welsario.bloodparticles.client.gui;

import com.welsario.bloodparticles.client.BloodParticlesClientSettings;

import net.minecraft.class_271;
import net.minecraft.class_597;
import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;

public final class BloodIntensitySliderWidget extends class_597 {
   public static final int ID = 210;

   public BloodIntensitySliderWidget(int x, int y) {
      // Starts from the saved slider value and label so the slider shows the current setting.
      super(ID, x, y, class_271.field_1097, BloodParticlesClientSettings.formatIntensityLabel(), BloodParticlesClientSettings.getSliderValue());
      this.updateText();
   }

   protected void method_1188(Minecraft minecraft, int mouseX, int mouseY) {
      if (this.field_1375) {
         if (this.field_2592) {
            this.updateValue(mouseX);
         }

         GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
         // The knob is drawn as two 4-pixel-wide, 20-tall halves from texture columns 0 and 196,
         // at X offset value × (width − 8). For example, width 150 and value 0.5 give an offset of
         // 71.
         this.method_1936(this.field_1370 + (int)(this.field_2591 * (this.field_1368 - 8)), this.field_1371, 0, 66, 4, 20);
         this.method_1936(this.field_1370 + (int)(this.field_2591 * (this.field_1368 - 8)) + 4, this.field_1371, 196, 66, 4, 20);
      }
   }

   public boolean method_1189(Minecraft minecraft, int mouseX, int mouseY) {
      // The bounds include the left and top edges and exclude the right and bottom edges.
      boolean hovered = this.field_1374 && this.field_1375 && mouseX >= this.field_1370 && mouseY >= this.field_1371 && mouseX < this.field_1370 + this.field_1368 && mouseY < this.field_1371 + this.field_1369;
      if (!hovered) {
         return false;
      } else {
         this.updateValue(mouseX);
         this.field_2592 = true;
         return true;
      }
   }

   private void updateValue(int mouseX) {
      // The track runs from x + 4 to x + width − 4. With width 150, mouseX at x + 4 gives 0, x +
      // 146 gives 1 and x + 75 gives 0.5. Values outside that range are clamped.
      this.field_2591 = (float)(mouseX - (this.field_1370 + 4)) / (this.field_1368 - 8);
      if (this.field_2591 < 0.0F) {
         this.field_2591 = 0.0F;
      } else if (this.field_2591 > 1.0F) {
         this.field_2591 = 1.0F;
      }

      BloodParticlesClientSettings.applySliderValue(this.field_2591);
      this.updateText();
   }

   private void updateText() {
      this.field_1372 = BloodParticlesClientSettings.formatIntensityLabel();
   }
}
