// Stand-in for Forge's net.minecraftforge.common.util.INBTSerializable, written for Astral Skill Tree.
package net.minecraftforge.common.util;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

public interface INBTSerializable<T extends Tag> {
    T serializeNBT(HolderLookup.Provider registryAccess);

    void deserializeNBT(HolderLookup.Provider registryAccess, T nbt);
}
