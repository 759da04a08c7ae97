/*
 * Empty server-to-client signal whose arrival alone tells the client to open the skill tree screen
 * through ClientEventHandler.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.client.ClientEventHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** Empty client-bound signal that opens the skill tree. */
public record OpenSkillTreePacket() {
    /**
     * No bytes are written; the message type itself is the whole signal.
     */
    public static void encode(OpenSkillTreePacket packet, FriendlyByteBuf buffer) {
    }

    public static OpenSkillTreePacket decode(FriendlyByteBuf buffer) {
        return new OpenSkillTreePacket();
    }

    public static void handle(OpenSkillTreePacket packet, CustomPayloadEvent.Context context) {
        // Opening the screen only makes sense on the physical client, so any other dist ignores
        // the packet.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientEventHandler.openFromServer();
        }
    }
}
