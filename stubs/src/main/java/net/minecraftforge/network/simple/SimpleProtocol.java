// Stand-in for Forge's net.minecraftforge.network.simple.SimpleProtocol, written for Astral Skill Tree.
package net.minecraftforge.network.simple;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.SimpleChannel;

public final class SimpleProtocol<B extends FriendlyByteBuf, BASE> {
    private final SimpleChannel channel;

    public SimpleProtocol(SimpleChannel channel) {
        this.channel = channel;
    }

    /** Messages from the server to clients. */
    public SimpleFlow<B, BASE> clientbound() {
        return new SimpleFlow<>(channel, true);
    }

    /** Messages from clients to the server. */
    public SimpleFlow<B, BASE> serverbound() {
        return new SimpleFlow<>(channel, false);
    }
}
