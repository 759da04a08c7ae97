// Stand-in for Minecraft's net.minecraft.core.RegistryAccess, written for Astral Skill Tree.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public final class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess BUILT_IN = new RegistryAccess();

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        // Only these four keys resolve here, while Minecraft's holds every loaded registry; other
        // keys throw in both.
        if (key.equals(Registries.STRUCTURE)) return (Registry<T>) BuiltInRegistries.STRUCTURE;
        if (key.equals(Registries.ITEM)) return (Registry<T>) BuiltInRegistries.ITEM;
        if (key.equals(Registries.BLOCK)) return (Registry<T>) BuiltInRegistries.BLOCK;
        if (key.equals(Registries.ENTITY_TYPE)) return (Registry<T>) BuiltInRegistries.ENTITY_TYPE;
        throw new IllegalStateException("Missing registry " + key);
    }
}
