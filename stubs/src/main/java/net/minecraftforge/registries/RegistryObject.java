// Stand-in for Forge's net.minecraftforge.registries.RegistryObject, written for Astral Skill Tree.
package net.minecraftforge.registries;

import net.minecraft.resources.Identifier;

/** A registry entry that exists once the registry event has run. */
public final class RegistryObject<T> {
    private final Identifier id;
    private T value;

    RegistryObject(Identifier id) {
        this.id = id;
    }

    void bind(T value) {
        this.value = value;
    }

    public Identifier getId() {
        return id;
    }

    public T get() {
        if (value == null) throw new IllegalStateException("Registry object not present: " + id);
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }
}
