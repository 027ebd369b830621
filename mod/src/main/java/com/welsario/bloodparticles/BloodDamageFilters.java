/*
 * Decides when blood is withheld: for an entity that is present, is not a class_54 and has a
 * positive field_1647. The server check applies this only when there is no attacker, while the
 * client check applies it in every case.
 */
package com.welsario.bloodparticles;

import net.minecraft.class_127;
import net.minecraft.class_54;
import net.minecraft.class_57;

public final class BloodDamageFilters {
    private BloodDamageFilters() {
    }

    public static boolean shouldSuppressServerBlood(class_127 entity, class_57 attacker) {
        return attacker == null && shouldSuppressFireBlood(entity);
    }

    public static boolean shouldSuppressClientObservedBlood(class_127 entity) {
        return shouldSuppressFireBlood(entity);
    }

    private static boolean shouldSuppressFireBlood(class_127 entity) {
        return entity != null
                && !(entity instanceof class_54)
                && entity.field_1647 > 0;
    }
}
