// Stand-in for Minecraft b1.7.3's Box (axis-aligned bounding box); the game is not served by any registry.
package net.minecraft;

public class class_25 {
    public double field_129;
    public double field_130;
    public double field_131;
    public double field_132;
    public double field_133;
    public double field_134;

    public class_25(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.field_129 = minX;
        this.field_130 = minY;
        this.field_131 = minZ;
        this.field_132 = maxX;
        this.field_133 = maxY;
        this.field_134 = maxZ;
    }

    public class_25 offset(double x, double y, double z) {
        return new class_25(field_129 + x, field_130 + y, field_131 + z, field_132 + x, field_133 + y, field_134 + z);
    }

    /** This box grown in the direction of a movement. */
    public class_25 stretch(double x, double y, double z) {
        return new class_25(field_129 + Math.min(0, x), field_130 + Math.min(0, y), field_131 + Math.min(0, z),
                field_132 + Math.max(0, x), field_133 + Math.max(0, y), field_134 + Math.max(0, z));
    }

    public boolean intersects(class_25 other) {
        return other.field_132 > field_129 && other.field_129 < field_132
                && other.field_133 > field_130 && other.field_130 < field_133
                && other.field_134 > field_131 && other.field_131 < field_134;
    }

    /** How far a box moving by dy along Y can go before it meets this box. */
    public double clipY(class_25 moving, double dy) {
        if (moving.field_132 <= field_129 || moving.field_129 >= field_132
                || moving.field_134 <= field_131 || moving.field_131 >= field_134) {
            return dy;
        }
        if (dy > 0 && moving.field_133 <= field_130) {
            return Math.min(dy, field_130 - moving.field_133);
        }
        if (dy < 0 && moving.field_130 >= field_133) {
            return Math.max(dy, field_133 - moving.field_130);
        }
        return dy;
    }

    public double clipX(class_25 moving, double dx) {
        if (moving.field_133 <= field_130 || moving.field_130 >= field_133
                || moving.field_134 <= field_131 || moving.field_131 >= field_134) {
            return dx;
        }
        if (dx > 0 && moving.field_132 <= field_129) {
            return Math.min(dx, field_129 - moving.field_132);
        }
        if (dx < 0 && moving.field_129 >= field_132) {
            return Math.max(dx, field_132 - moving.field_129);
        }
        return dx;
    }

    public double clipZ(class_25 moving, double dz) {
        if (moving.field_132 <= field_129 || moving.field_129 >= field_132
                || moving.field_133 <= field_130 || moving.field_130 >= field_133) {
            return dz;
        }
        if (dz > 0 && moving.field_134 <= field_131) {
            return Math.min(dz, field_131 - moving.field_134);
        }
        if (dz < 0 && moving.field_131 >= field_134) {
            return Math.max(dz, field_134 - moving.field_131);
        }
        return dz;
    }
}
