// Stand-in for Minecraft b1.7.3's LivingEntity: health, the hurt animation and cooldown, death, and
// walking physics.
package net.minecraft;

public class class_127 extends class_57 {
    private static final int HURT_COOLDOWN = 20;

    public int field_1036 = 20;
    public int field_1038;
    public int field_1041;
    private int hurtCooldown;
    private int lastDamage;

    public class_127(class_18 world) {
        super(world);
    }

    /**
     * Plays no hurt or death sound and runs no kill handling when health reaches zero, both of
     * which the game's version does.
     */
    public boolean damage(class_57 attacker, int amount) {
        if (field_1596.field_180 || field_1036 <= 0) {
            return false;
        }
        if (hurtCooldown > HURT_COOLDOWN / 2) {
            if (amount <= lastDamage) {
                return false;
            }
            field_1036 -= amount - lastDamage;
            lastDamage = amount;
        } else {
            lastDamage = amount;
            hurtCooldown = HURT_COOLDOWN;
            field_1036 -= amount;
            field_1038 = 10;
        }
        if (attacker != null) {
            knockBack(attacker.field_1600 - field_1600, attacker.field_1602 - field_1602);
        }
        return true;
    }

    private void knockBack(double towardX, double towardZ) {
        double distance = Math.max(1.0E-4D, Math.sqrt(towardX * towardX + towardZ * towardZ));
        field_1603 = field_1603 / 2.0D - towardX / distance * 0.4D;
        field_1604 = Math.min(0.4D, field_1604 / 2.0D + 0.4D);
        field_1605 = field_1605 / 2.0D - towardZ / distance * 0.4D;
    }

    @Override
    public void method_1370() {
        super.method_1370();
        if (field_1038 > 0) {
            field_1038--;
        }
        if (hurtCooldown > 0) {
            hurtCooldown--;
        }
        if (field_1036 <= 0 && ++field_1041 >= 20) {
            method_1386();
        }
        field_1604 -= 0.08D;
        move(field_1603, field_1604, field_1605);
        double friction = field_1623 ? 0.546D : 0.91D;
        field_1603 *= friction;
        field_1604 *= 0.98D;
        field_1605 *= friction;
    }
}
