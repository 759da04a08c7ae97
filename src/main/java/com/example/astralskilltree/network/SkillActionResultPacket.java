/*
 * Sends the success flag and translation key of a skill action to the client, which stores them in
 * ClientSkillState and, when no screen is open, also shows the key as an action-bar message.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.client.ClientSkillState;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** Localised result feedback for a skill action, sent as a translation key. */
public record SkillActionResultPacket(boolean success, String translationKey) {
    public static void encode(SkillActionResultPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.success);
        // The key is limited to 128 characters when written and again when read, so both limits
        // must change together.
        buffer.writeUtf(packet.translationKey, 128);
    }

    public static SkillActionResultPacket decode(FriendlyByteBuf buffer) {
        return new SkillActionResultPacket(buffer.readBoolean(), buffer.readUtf(128));
    }

    public static void handle(SkillActionResultPacket packet, CustomPayloadEvent.Context context) {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // The result is stored whether or not a message is shown, so an open screen can still
            // read it from ClientSkillState.
            ClientSkillState.setLastResult(packet.success, packet.translationKey);
            Minecraft minecraft = Minecraft.getInstance();
            // With any screen open, or with no local player yet, the action-bar message is
            // skipped.
            if (minecraft.screen == null && minecraft.player != null) {
                minecraft.player.displayClientMessage(Component.translatable(packet.translationKey), true);
            }
        }
    }
}
