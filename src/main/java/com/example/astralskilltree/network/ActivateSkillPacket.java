/*
 * Sends one skill identifier from client to server, where the handler passes it to
 * SkillManager.activate for the sending player.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.common.skill.SkillManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** Client request to activate a skill. */
public record ActivateSkillPacket(Identifier skillId) {
    public static void encode(ActivateSkillPacket packet, FriendlyByteBuf buffer) {
        // The identifier is the only field, and decode reads it back in the same form.
        buffer.writeIdentifier(packet.skillId);
    }

    public static ActivateSkillPacket decode(FriendlyByteBuf buffer) {
        return new ActivateSkillPacket(buffer.readIdentifier());
    }

    public static void handle(ActivateSkillPacket packet, CustomPayloadEvent.Context context) {
        // getSender yields a player only for server-bound traffic, so a null sender is ignored and
        // nothing is activated.
        ServerPlayer player = context.getSender();
        if (player != null) {
            SkillManager.activate(player, packet.skillId);
        }
    }
}
