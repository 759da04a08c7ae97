// Stand-in for Minecraft's net.minecraft.world.phys.HitResult, written for Astral Skill Tree.
package net.minecraft.world.phys;

/**
 * Concrete here, taking its type in the constructor; Minecraft's HitResult is abstract, and each
 * subclass reports its own type.
 */
public class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    private final Type type;
    private final Vec3 location;

    public HitResult(Type type, Vec3 location) {
        this.type = type;
        this.location = location;
    }

    public Type getType() {
        return type;
    }

    public Vec3 getLocation() {
        return location;
    }
}
