// Stand-in for Minecraft b1.7.3's PlayerEntity.
package net.minecraft;

public class class_54 extends class_127 {
    public class_54(class_18 world) {
        super(world);
    }

    @Override
    public boolean damage(class_57 attacker, int amount) {
        return super.damage(attacker, amount);
    }
}
