/*
 * Tracks how far each player moves between calls and grants archetype quests once their metric
 * reaches the target. tickSecond stores the player's dimension and position in a map keyed by
 * player UUID and adds each step's length to the player's statistics. refresh compares the
 * registry's current quest against those statistics and grants experience, a chat message and
 * optional sound and particles. clearRuntime drops a player's stored position, so the next
 * tickSecond only sets a new baseline.
 */
package com.example.astralskilltree.common.quest;

import com.example.astralskilltree.common.chat.AstralChat;
import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Server tracker and server-authoritative reward handler for archetype quests. */
public final class ArchetypeQuestManager {
    /**
     * Holds only the most recent sample per player, and entries stay until clearRuntime removes
     * them.
     */
    private static final Map<UUID, TrackedPosition> POSITIONS = new HashMap<>();

    public static void tickSecond(ServerPlayer player, PlayerSkillData data) {
        // put stores the new sample and returns the earlier one, so the baseline advances even
        // when the step is not counted.
        TrackedPosition previous = POSITIONS.put(player.getUUID(), new TrackedPosition(player.level().dimension(), player.position()));
        if (previous == null || !previous.dimension().equals(player.level().dimension())) return;
        double distance = previous.position().distanceTo(player.position());
        // Steps under 0.15 or over 64 blocks are ignored. A 3-by-4 horizontal step measures 5.0
        // and adds 5000.
        if (distance >= 0.15D && distance <= 64.0D) data.addStatistic("distance_milli", Math.round(distance * 1000.0D));
    }

    public static boolean refresh(ServerPlayer player, PlayerSkillData data) {
        boolean changed = false;
        ArchetypeQuestDefinition quest;
        // Loops so that several quests finishing at once are all granted in one call.
        while ((quest = ArchetypeQuestRegistry.current(data)) != null && quest.metric().value(data) >= quest.target()) {
            // Stops if completion is refused, since otherwise the same quest would be granted
            // again on every pass.
            if (!data.completeQuest(quest.id())) break;
            // With a goal of 100 and a reward of 3, this adds 300.
            data.addSkillExperience(data.skillExperienceGoal() * quest.rewardPoints(), data.skillExperienceGoal());
            player.sendSystemMessage(AstralChat.success(Component.translatable(
                "message.astral_skill_tree.quest_completed", Component.translatable(quest.nameKey()), quest.rewardPoints())));
            if (ModConfig.ENABLE_SOUNDS.get()) player.level().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.85F, 1.65F);
            if (ModConfig.ENABLE_PARTICLES.get()) player.level().sendParticles(ParticleTypes.END_ROD, player.getX(),
                player.getY() + 1.0D, player.getZ(), 28, 0.65D, 0.8D, 0.65D, 0.04D);
            changed = true;
        }
        return changed;
    }

    public static void clearRuntime(UUID playerId) { POSITIONS.remove(playerId); }
    private ArchetypeQuestManager() { }
    private record TrackedPosition(ResourceKey<Level> dimension, Vec3 position) { }
}
