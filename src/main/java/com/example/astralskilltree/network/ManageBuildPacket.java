/*
 * Client request to save the current skill build into a numbered slot or load one from it, checked
 * against the slot limit on the server before SkillManager runs.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record ManageBuildPacket(int slot, boolean load) {
    public static void encode(ManageBuildPacket packet, FriendlyByteBuf buffer) {
        // The slot is written as a VarInt, then the load flag, and decode reads them back in that
        // order.
        buffer.writeVarInt(packet.slot);
        buffer.writeBoolean(packet.load);
    }

    public static ManageBuildPacket decode(FriendlyByteBuf buffer) {
        return new ManageBuildPacket(buffer.readVarInt(), buffer.readBoolean());
    }

    public static void handle(ManageBuildPacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        // Slots outside 0 to MAX_SAVED_BUILDS minus one are dropped without feedback, so with a
        // limit of 3, slot -1 or 3 does nothing.
        if (player != null && packet.slot >= 0 && packet.slot < PlayerSkillData.MAX_SAVED_BUILDS) {
            // true loads the build stored in the slot, and false saves the player's current build
            // into it.
            if (packet.load) {
                SkillManager.loadBuild(player, packet.slot);
            } else {
                SkillManager.saveBuild(player, packet.slot);
            }
        }
    }
}
