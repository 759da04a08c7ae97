// Stand-in for Minecraft's net.minecraft.world.phys.AABB, written for Astral Skill Tree.
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 from, Vec3 to) {
        this(from.x, from.y, from.z, to.x, to.y, to.z);
    }

    public AABB inflate(double amount) {
        return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
    }

    public AABB move(Vec3 offset) {
        return new AABB(minX + offset.x, minY + offset.y, minZ + offset.z, maxX + offset.x, maxY + offset.y, maxZ + offset.z);
    }

    public AABB expandTowards(Vec3 direction) {
        return new AABB(minX + Math.min(0, direction.x), minY + Math.min(0, direction.y), minZ + Math.min(0, direction.z),
                maxX + Math.max(0, direction.x), maxY + Math.max(0, direction.y), maxZ + Math.max(0, direction.z));
    }

    public boolean intersects(AABB other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }

    /** Whether the point is inside the box or on its faces. */
    public boolean contains(Vec3 point) {
        // In this stub a point on the max faces counts, unlike Minecraft, where each max bound is
        // excluded.
        return point.x >= minX && point.x <= maxX && point.y >= minY && point.y <= maxY && point.z >= minZ && point.z <= maxZ;
    }

    /** Where the segment first enters the box, if it does. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double enter = 0.0;
        double exit = 1.0;
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {minX, minY, minZ};
        double[] max = {maxX, maxY, maxZ};
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1.0E-9) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) return Optional.empty();
                continue;
            }
            double near = (min[axis] - start[axis]) / delta[axis];
            double far = (max[axis] - start[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(near, far));
            exit = Math.min(exit, Math.max(near, far));
        }
        return enter <= exit ? Optional.of(from.lerp(to, enter)) : Optional.empty();
    }

}
