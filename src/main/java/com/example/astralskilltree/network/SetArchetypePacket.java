/*
 * Asks the server to switch the sender's archetype by enum ordinal. The handler rejects absent or
 * dead players and out-of-range ordinals, then tries the change on the player's skill data. A
 * refused change shows a status message; an accepted one refreshes archetype quests and then syncs
 * skill state to the client.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.common.player.Archetype;
import com.example.astralskilltree.common.player.PlayerSkillProvider;
import com.example.astralskilltree.common.quest.ArchetypeQuestManager;
import com.example.astralskilltree.common.skill.SkillManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** Client-requested specialisation change. The ordinal is validated before indexing the enum values. */
public record SetArchetypePacket(int archetypeOrdinal) {
    public static void encode(SetArchetypePacket packet, FriendlyByteBuf buffer) {
        // The ordinal goes over the wire as a VarInt and depends on the declaration order of
        // Archetype on both sides.
        buffer.writeVarInt(packet.archetypeOrdinal);
    }

    public static SetArchetypePacket decode(FriendlyByteBuf buffer) {
        return new SetArchetypePacket(buffer.readVarInt());
    }

    public static void handle(SetArchetypePacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        Archetype[] archetypes = Archetype.values();
        // Rejects a missing or dead player and any ordinal outside the values array; with four
        // archetypes, ordinals 4 and -1 both return without effect.
        if (player == null || !player.isAlive() || packet.archetypeOrdinal < 0 || packet.archetypeOrdinal >= archetypes.length) {
            return;
        }

        // If the player has no skill data attached, ifPresent skips the body and nothing changes.
        PlayerSkillProvider.get(player).ifPresent(data -> {
            // A false result from changeArchetype means the change was refused; the translated
            // message appears on the action bar and nothing is refreshed or synced.
            if (!data.changeArchetype(archetypes[packet.archetypeOrdinal])) {
                player.displayClientMessage(Component.translatable("message.astral_skill_tree.archetype_locked"), true);
                return;
            }
            // Quests are refreshed before synchronize so the state sent to the client already
            // follows the new archetype.
            ArchetypeQuestManager.refresh(player, data);
            SkillManager.synchronize(player);
        });
    }
}
