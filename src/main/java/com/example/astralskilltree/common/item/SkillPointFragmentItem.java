/*
 * Using the fragment on the server turns it into skill experience: a base of 50 is scaled by the
 * configured gain rate and added to the player's skill data, and an advancement fires when that
 * yields points. One item is consumed outside creative mode, a chime plays, and
 * SkillManager.synchronize runs with the updated data. If the player has no skill data, nothing is
 * consumed.
 */
package com.example.astralskilltree.common.item;

import com.example.astralskilltree.common.advancement.AstralAdvancements;
import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.player.PlayerSkillProvider;
import com.example.astralskilltree.common.skill.SkillManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class SkillPointFragmentItem extends Item {
    public SkillPointFragmentItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            PlayerSkillProvider.get(serverPlayer).ifPresent((PlayerSkillData data) -> {
                // For example, a rate of 1.5 gives round(75.0) = 75, a rate of 0.005 rounds 0.25
                // down to 0, and negative rates clamp to 0.
                int experience = Math.max(0, (int) Math.round(50.0 * ModConfig.POINT_GAIN_RATE.get()));
                // Zero experience skips consumption, sound and sync, so a zero gain rate leaves
                // the item unspent.
                if (experience <= 0) return;
                int granted = data.addSkillExperience(experience, ModConfig.SKILL_EXPERIENCE_PER_POINT.get());
                if (granted > 0) AstralAdvancements.firstPoint(serverPlayer);
                if (!serverPlayer.getAbilities().instabuild) stack.shrink(1);
                level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8F, 1.4F);
                SkillManager.synchronize(serverPlayer);
            });
        }
        // Both sides report success even when no skill data was found.
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }
}
