// Stand-in for Forge's net.minecraftforge.event.AttachCapabilitiesEvent, written for Astral Skill Tree.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.ICapabilityProvider;

/** Posted when an object is created, to attach capability providers to it. */
public class AttachCapabilitiesEvent<T> {
    private final T object;
    private final Map<Identifier, ICapabilityProvider> capabilities = new LinkedHashMap<>();
    private final List<Runnable> listeners = new ArrayList<>();

    protected AttachCapabilitiesEvent(T object) {
        this.object = object;
    }

    public T getObject() {
        return object;
    }

    public void addCapability(Identifier key, ICapabilityProvider provider) {
        if (capabilities.putIfAbsent(key, provider) != null) throw new IllegalStateException("Duplicate capability key " + key);
    }

    /** Runs when the object's capabilities are invalidated. */
    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    /**
     * Forge hands out unmodifiable views of the capabilities and listeners; this stub returns its
     * own map and list, which callers can change.
     */
    public Map<Identifier, ICapabilityProvider> getCapabilities() {
        return capabilities;
    }

    public List<Runnable> getListeners() {
        return listeners;
    }

    public static final class Entities extends AttachCapabilitiesEvent<Entity> {
        public Entities(Entity entity) {
            super(entity);
        }
    }
}
