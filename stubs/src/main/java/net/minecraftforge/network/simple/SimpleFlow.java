// Stand-in for Forge's net.minecraftforge.network.simple.SimpleFlow, written for Astral Skill Tree.
package net.minecraftforge.network.simple;

import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.SimpleChannel;

/**
 * Unlike Forge's, this stub has no build() or direction switching; build() must be called on the
 * channel itself.
 */
public final class SimpleFlow<B extends FriendlyByteBuf, BASE> {
    private final SimpleChannel channel;
    private final boolean clientbound;

    SimpleFlow(SimpleChannel channel, boolean clientbound) {
        this.channel = channel;
        this.clientbound = clientbound;
    }

    @SuppressWarnings("unchecked")
    public <M extends BASE> SimpleFlow<B, BASE> addMain(Class<M> type, StreamCodec<B, M> codec,
                                                         BiConsumer<M, CustomPayloadEvent.Context> handler) {
        channel.register(type, (StreamCodec<RegistryFriendlyByteBuf, M>) codec, handler, clientbound);
        return this;
    }
}
