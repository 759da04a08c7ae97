// Stand-in for Minecraft's net.minecraft.resources.ResourceKey, written for Astral Skill Tree.
package net.minecraft.resources;

import java.util.Objects;

/** An id inside a registry: equal when registry and id are equal. */
public final class ResourceKey<T> {
    private final Identifier registry;
    private final Identifier identifier;

    private ResourceKey(Identifier registry, Identifier identifier) {
        this.registry = registry;
        this.identifier = identifier;
    }

    /**
     * Each call makes a new key object, unlike Minecraft, which interns keys so that equal keys
     * are one instance; compare keys here with equals, not ==.
     */
    public static <T> ResourceKey<T> create(ResourceKey<?> registryKey, Identifier identifier) {
        return new ResourceKey<>(registryKey.identifier, identifier);
    }

    public static <T> ResourceKey<T> createRegistryKey(Identifier identifier) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("root"), identifier);
    }

    public Identifier identifier() {
        return identifier;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceKey<?> key && registry.equals(key.registry) && identifier.equals(key.identifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registry, identifier);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + identifier + "]";
    }
}
