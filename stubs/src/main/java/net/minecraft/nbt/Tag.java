// Stand-in for Minecraft's net.minecraft.nbt.Tag (a value that can be stored in a CompoundTag or ListTag), written for Astral Skill Tree.
package net.minecraft.nbt;

public interface Tag {
    /** A deep copy of this tag. */
    Tag copy();
}
