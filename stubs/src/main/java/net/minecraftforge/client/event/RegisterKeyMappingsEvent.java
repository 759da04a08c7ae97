// Stand-in for Forge's net.minecraftforge.client.event.RegisterKeyMappingsEvent, written for Astral Skill Tree.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

/** Posted once on the client to add key mappings to the options (and the key binds screen). */
public class RegisterKeyMappingsEvent {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping mapping) {
        options.keyMappings.add(mapping);
    }
}
