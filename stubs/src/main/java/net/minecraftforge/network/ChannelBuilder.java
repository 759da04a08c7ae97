// Stand-in for Forge's net.minecraftforge.network.ChannelBuilder, written for Astral Skill Tree.
package net.minecraftforge.network;

import net.minecraft.resources.Identifier;

public final class ChannelBuilder {
    private final Identifier name;

    private ChannelBuilder(Identifier name) {
        this.name = name;
    }

    public static ChannelBuilder named(Identifier name) {
        return new ChannelBuilder(name);
    }

    /** Client and server share one process here, so their versions always match. */
    public ChannelBuilder networkProtocolVersion(int version) {
        // The version is ignored here; Forge compares it with the peer's.
        return this;
    }

    public SimpleChannel simpleChannel() {
        return new SimpleChannel(name);
    }
}
