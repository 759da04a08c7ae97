/*
 * Builds the mod's single Forge SimpleChannel and registers every payload on it, split into
 * client-bound and server-bound play messages. Each packet record supplies static encode, decode
 * and handle methods, and codec adapts the first two into the StreamCodec form the channel
 * expects. register must run once, before any packet is sent, and it finishes with
 * CHANNEL.build(), so all addMain calls have to come before that step. Changing any packet's byte
 * layout, or the set of registered messages, changes the wire contract both sides share.
 */
package com.example.astralskilltree.network;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.SimpleChannel;
import net.minecraftforge.network.simple.SimpleFlow;
import net.minecraftforge.network.simple.SimpleProtocol;

/** Centralised Forge payload registration to keep the channel contract explicit. */
public final class NetworkHandler {
    /**
     * The channel's network protocol version, which client and server compare; raise it whenever a
     * payload layout or the message set changes so mismatched sides do not exchange packets.
     */
    private static final int VERSION = 4;

    /**
     * The channel is created when the class loads but only gets its messages in register, so
     * nothing should be sent through it before register has run.
     */
    public static final SimpleChannel CHANNEL = ChannelBuilder
            .named(Identifier.fromNamespaceAndPath("astral_skill_tree", "main"))
            .networkProtocolVersion(VERSION)
            .simpleChannel();

    /**
     * Static holder only; never instantiated.
     */
    private NetworkHandler() {}

    public static void register() {
        SimpleProtocol<RegistryFriendlyByteBuf, Object> play = CHANNEL.play();
        // Server-to-client messages: open the tree, replace the skill catalogue, replace player
        // skill data, and report an action result.
        play.clientbound()
                .addMain(OpenSkillTreePacket.class, codec(OpenSkillTreePacket::encode, OpenSkillTreePacket::decode), OpenSkillTreePacket::handle)
                .addMain(SyncSkillCatalogPacket.class, codec(SyncSkillCatalogPacket::encode, SyncSkillCatalogPacket::decode), SyncSkillCatalogPacket::handle)
                .addMain(SyncSkillDataPacket.class, codec(SyncSkillDataPacket::encode, SyncSkillDataPacket::decode), SyncSkillDataPacket::handle)
                .addMain(SkillActionResultPacket.class, codec(SkillActionResultPacket::encode, SkillActionResultPacket::decode), SkillActionResultPacket::handle);

        // Screen shake feedback is also client-bound and goes on a separate clientbound chain of
        // the same protocol.
        play.clientbound()
                .addMain(AbilityFeedbackPacket.class,
                        codec(AbilityFeedbackPacket::encode, AbilityFeedbackPacket::decode),
                        AbilityFeedbackPacket::handle);

        // Client-to-server requests; each handler finds the acting player with getSender and
        // ignores the message when there is none.
        play.serverbound()
                .addMain(LearnSkillPacket.class, codec(LearnSkillPacket::encode, LearnSkillPacket::decode), LearnSkillPacket::handle)
                .addMain(UpgradeSkillPacket.class, codec(UpgradeSkillPacket::encode, UpgradeSkillPacket::decode), UpgradeSkillPacket::handle)
                .addMain(ResetSkillsPacket.class, codec(ResetSkillsPacket::encode, ResetSkillsPacket::decode), ResetSkillsPacket::handle)
                .addMain(RefundSkillsPacket.class, codec(RefundSkillsPacket::encode, RefundSkillsPacket::decode), RefundSkillsPacket::handle)
                .addMain(ManageBuildPacket.class, codec(ManageBuildPacket::encode, ManageBuildPacket::decode), ManageBuildPacket::handle)
                .addMain(SetArchetypePacket.class, codec(SetArchetypePacket::encode, SetArchetypePacket::decode), SetArchetypePacket::handle)
                .addMain(VisualPreferencesPacket.class,
                        codec(VisualPreferencesPacket::encode, VisualPreferencesPacket::decode),
                        VisualPreferencesPacket::handle)
                .addMain(ActivateSkillPacket.class, codec(ActivateSkillPacket::encode, ActivateSkillPacket::decode), ActivateSkillPacket::handle)
                .addMain(SwapAbilitySlotsPacket.class,
                        codec(SwapAbilitySlotsPacket::encode, SwapAbilitySlotsPacket::decode),
                        SwapAbilitySlotsPacket::handle);
        // Finalises the channel once every message above has been added.
        CHANNEL.build();
    }

    /**
     * Adapts a record's encode(message, buffer) and decode(buffer) to StreamCodec.of, which takes
     * its encoder as (buffer, message), hence the swapped arguments in the lambda.
     */
    private static <M> StreamCodec<RegistryFriendlyByteBuf, M> codec(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder) {
        return StreamCodec.of((buffer, message) -> encoder.accept(message, buffer), decoder::apply);
    }
}
