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

    /** How far a box moving by the given amount along an axis (0 x, 1 y, 2 z) can go before it meets this box. */
    public double clip(class_25 moving, int axis, double amount) {
        double[] min = {field_129, field_130, field_131};
        double[] max = {field_132, field_133, field_134};
        double[] movingMin = {moving.field_129, moving.field_130, moving.field_131};
        double[] movingMax = {moving.field_132, moving.field_133, moving.field_134};
        for (int other = 0; other < 3; other++) {
            if (other != axis && (movingMax[other] <= min[other] || movingMin[other] >= max[other])) {
                return amount;
            }
        }
        if (amount > 0 && movingMax[axis] <= min[axis]) {
            return Math.min(amount, min[axis] - movingMax[axis]);
        }
        if (amount < 0 && movingMin[axis] >= max[axis]) {
            return Math.max(amount, max[axis] - movingMin[axis]);
        }
        return amount;
    }
}
