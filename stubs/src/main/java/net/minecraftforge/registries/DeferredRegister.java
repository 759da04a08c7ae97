// Stand-in for Forge's net.minecraftforge.registries.DeferredRegister, written for Astral Skill Tree.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.bus.BusGroup;

/** Entries a mod declares early and creates when the registry event for their registry is posted. */
public final class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modId;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(IForgeRegistry<T> registry, String modId) {
        this.registry = registry;
        this.modId = modId;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modId) {
        return new DeferredRegister<>(registry, modId);
    }

    public ResourceKey<T> key(String name) {
        return ResourceKey.create(registry.getRegistryKey(), Identifier.fromNamespaceAndPath(modId, name));
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<T> object = new RegistryObject<>(Identifier.fromNamespaceAndPath(modId, name));
        // Forge rejects a name registered twice or an entry added after the registry event; this
        // stub accepts both, each under its own RegistryObject.
        entries.put(object, supplier);
        return (RegistryObject<I>) object;
    }

    public void register(BusGroup bus) {
        bus.addListener(RegisterEvent.class, event -> {
            if (!event.getRegistryKey().equals(registry.getRegistryKey())) return;
            entries.forEach((object, supplier) -> {
                T value = supplier.get();
                registry.register(object.getId(), value);
                object.bind(value);
            });
        });
    }
}
