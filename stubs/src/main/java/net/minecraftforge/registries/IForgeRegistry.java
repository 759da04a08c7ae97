// Stand-in for Forge's net.minecraftforge.registries.IForgeRegistry, written for Astral Skill Tree.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface IForgeRegistry<T> {
    ResourceKey<Registry<T>> getRegistryKey();

    void register(Identifier id, T value);
}
