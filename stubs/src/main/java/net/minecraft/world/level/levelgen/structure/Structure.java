// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure, written for Astral Skill Tree.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** A structure kind; it generates nothing, it is only placed by /place structure. */
public final class Structure {
    public static final Structure VILLAGE_PLAINS = register("village_plains");
    public static final Structure DESERT_PYRAMID = register("desert_pyramid");
    public static final Structure STRONGHOLD = register("stronghold");
    public static final Structure FORTRESS = register("fortress");

    private static Structure register(String name) {
        return BuiltInRegistries.STRUCTURE.register(Identifier.withDefaultNamespace(name), new Structure());
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.STRUCTURE.getKey(this));
    }
}
