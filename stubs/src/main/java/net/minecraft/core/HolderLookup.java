// Stand-in for Minecraft's net.minecraft.core.HolderLookup, written for Astral Skill Tree.
package net.minecraft.core;

public interface HolderLookup {
    /** Access to the registries, handed to serialisation. */
    interface Provider {
    }
}
