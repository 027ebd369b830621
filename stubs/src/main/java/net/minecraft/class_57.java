// Stand-in for Minecraft b1.7.3's Entity: position, motion, a bounding box that stops on the blocks'
// collision boxes, and the tick the world calls.
package net.minecraft;

import java.util.List;
import java.util.Random;

public class class_57 {
    private static int nextId;

    public int field_1591 = nextId++;
    public class_18 field_1596;
    public double field_1597;
    public double field_1598;
    public double field_1599;
    public double field_1600;
    public double field_1601;
    public double field_1602;
    public double field_1603;
    public double field_1604;
    public double field_1605;
    public float field_1606;
    public float field_1607;
    public class_25 field_1610 = new class_25(0, 0, 0, 0, 0, 0);
    public boolean field_1623;
    public boolean field_1630;
    public float field_1632 = 0.6F;
    public float field_1633 = 1.8F;
    public boolean field_1642;
    protected Random field_1644 = new Random();
    public int field_1645;
    public int field_1647;

    public class_57(class_18 world) {
        this.field_1596 = world;
    }

    public void setSize(float width, float height) {
        this.field_1632 = width;
        this.field_1633 = height;
        setPosition(field_1600, field_1601, field_1602);
    }

    /** Places the entity with its feet at y; the previous position follows. */
    public void setPosition(double x, double y, double z) {
        // The game's Entity.setPosition sets only the current position and box; this stub also
        // resets the previous position.
        field_1597 = field_1600 = x;
        field_1598 = field_1601 = y;
        field_1599 = field_1602 = z;
        double half = field_1632 / 2.0D;
        field_1610 = new class_25(x - half, y, z - half, x + half, y + field_1633, z + half);
    }

    public void method_1370() {
        field_1597 = field_1600;
        field_1598 = field_1601;
        field_1599 = field_1602;
        field_1645++;
        if (field_1647 > 0) {
            field_1647--;
        }
    }

    public void method_1386() {
        field_1630 = true;
    }

    public boolean damage(class_57 attacker, int amount) {
        return false;
    }

    /** Moves by the given amount; unless noClip, stops on the blocks' collision boxes. */
    public void move(double dx, double dy, double dz) {
        if (!field_1642 && field_1596 != null) {
            double wantedY = dy;
            List<class_25> boxes = field_1596.getCollisionBoxes(field_1610.stretch(dx, dy, dz));
            double[] movement = {dx, dy, dz};
            for (int axis : new int[] {1, 0, 2}) {
                for (class_25 box : boxes) {
                    movement[axis] = box.clip(field_1610, axis, movement[axis]);
                }
                field_1610 = field_1610.offset(axis == 0 ? movement[0] : 0, axis == 1 ? movement[1] : 0, axis == 2 ? movement[2] : 0);
            }
            dy = movement[1];
            field_1623 = wantedY != dy && wantedY < 0;
            // Only field_1604 is zeroed, and only when y was clipped; the game's Entity.move
            // zeroes the motion on every clipped axis.
            if (wantedY != dy) {
                field_1604 = 0;
            }
        } else {
            field_1610 = field_1610.offset(dx, dy, dz);
        }
        field_1600 = (field_1610.field_129 + field_1610.field_132) / 2.0D;
        field_1601 = field_1610.field_130;
        field_1602 = (field_1610.field_131 + field_1610.field_134) / 2.0D;
    }
}
