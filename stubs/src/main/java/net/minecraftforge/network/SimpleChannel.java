// Stand-in for Forge's net.minecraftforge.network.SimpleChannel, written for Astral Skill Tree.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.simple.SimpleProtocol;

/**
 * Messages by class. Sending encodes the message with its codec into a buffer and decodes it on the other side;
 * its handler runs when the game next delivers the packets that arrived (the integrated server and the client share
 * this process).
 */
public class SimpleChannel {
    private static final Deque<Runnable> ARRIVED = new ArrayDeque<>();
    private final Identifier name;
    private final Map<Class<?>, Registration<?>> messages = new HashMap<>();
    private boolean built;

    private record Registration<M>(StreamCodec<RegistryFriendlyByteBuf, M> codec,
                                   BiConsumer<M, CustomPayloadEvent.Context> handler, boolean clientbound) {
    }

    SimpleChannel(Identifier name) {
        this.name = name;
    }

    public SimpleProtocol<RegistryFriendlyByteBuf, Object> play() {
        return new SimpleProtocol<>(this);
    }

    public <M> void register(Class<M> type, StreamCodec<RegistryFriendlyByteBuf, M> codec,
                             BiConsumer<M, CustomPayloadEvent.Context> handler, boolean clientbound) {
        if (built) throw new IllegalStateException("Channel " + name + " is already built");
        if (messages.putIfAbsent(type, new Registration<>(codec, handler, clientbound)) != null) {
            throw new IllegalArgumentException("Message registered twice: " + type.getName());
        }
    }

    public SimpleChannel build() {
        built = true;
        return this;
    }

    public boolean isBuilt() {
        return built;
    }

    /** Sends to a connected player's client, or from the client to the server as its player. */
    @SuppressWarnings("unchecked")
    public <M> void send(M message, PacketDistributor.PacketTarget target) {
        Registration<M> registration = (Registration<M>) messages.get(message.getClass());
        if (!built || registration == null) throw new IllegalStateException("Unregistered message " + message.getClass().getName() + " on " + name);
        boolean toClient = target.distributor() == PacketDistributor.PLAYER;
        if (toClient != registration.clientbound()) {
            throw new IllegalStateException("Message " + message.getClass().getSimpleName() + " cannot be sent " + (toClient ? "to a client" : "to the server"));
        }
        ServerPlayer sender = null;
        if (toClient) {
            if (!target.player().isConnected()) return;
        } else if (Minecraft.getInstance().player instanceof ServerPlayer player) {
            sender = player;
        } else {
            return;
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, message);
        M received = registration.codec().decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Message " + message.getClass().getSimpleName() + " left " + buffer.readableBytes() + " bytes unread");
        }
        CustomPayloadEvent.Context context = new CustomPayloadEvent.Context(sender);
        ARRIVED.add(() -> registration.handler().accept(received, context));
    }

    /** Handles the packets that arrived, and those their handlers send in turn, in order. */
    public static void deliverArrived() {
        while (!ARRIVED.isEmpty()) ARRIVED.poll().run();
    }
}
