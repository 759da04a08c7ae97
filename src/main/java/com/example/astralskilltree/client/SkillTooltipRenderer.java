/*
 * Draws a hover tooltip for a skill: title, branch name, wrapped description, and detail lines for
 * cost, rank and each requirement that applies. Width is measured from all the text first, and
 * height follows from the line counts. The box is then placed beside the cursor, flipped or
 * clamped to stay on screen, before the background layers and text are drawn. No state is kept
 * between calls.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillRequirements;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class SkillTooltipRenderer {
    public void render(GuiGraphics graphics, SkillDefinition skill, PlayerSkillData data,
                       int mouseX, int mouseY, int maxWidth) {
        Font font = Minecraft.getInstance().font;
        // The description wraps at up to 220 pixels, or narrower when maxWidth minus a 20-pixel
        // margin is smaller.
        int contentWidth = Math.min(220, maxWidth - 20);
        List<FormattedCharSequence> description = font.split(
                Component.translatable(skill.descriptionKey()), contentWidth);
        List<Component> details = new ArrayList<>(7);
        details.add(Component.translatable("tooltip.astral_skill_tree.cost", skill.cost()));
        // Shows the current rank over the lower of the skill's maximum and the client-known
        // maximum, the same pair the node label uses.
        details.add(Component.translatable("tooltip.astral_skill_tree.rank",
                data.rank(skill.id()), Math.min(skill.maxRank(), ClientSkillState.maximumSkillRank())));
        // Prerequisite and requirement lines show only counts, not names. Each appears only when
        // it applies: lists when non-empty, level when above 0, advancement when non-null.
        if (!skill.prerequisites().isEmpty())
            details.add(Component.translatable("tooltip.astral_skill_tree.prerequisites",
                    skill.prerequisites().size()));
        if (!skill.alternativePrerequisites().isEmpty())
            details.add(Component.translatable("tooltip.astral_skill_tree.prerequisites_any",
                    skill.alternativePrerequisites().size()));
        SkillRequirements requirements = skill.requirements();
        if (requirements.minPlayerLevel() > 0)
            details.add(Component.translatable("tooltip.astral_skill_tree.min_level",
                    requirements.minPlayerLevel()));
        if (requirements.advancement() != null)
            details.add(Component.translatable("tooltip.astral_skill_tree.advancement",
                    requirements.advancement().toString()));
        if (!requirements.visitedDimensions().isEmpty())
            details.add(Component.translatable("tooltip.astral_skill_tree.dimensions",
                    requirements.visitedDimensions().size()));
        if (!requirements.defeatedBosses().isEmpty())
            details.add(Component.translatable("tooltip.astral_skill_tree.bosses",
                    requirements.defeatedBosses().size()));
        if (!requirements.conflictingSkills().isEmpty())
            details.add(Component.translatable("tooltip.astral_skill_tree.conflicts",
                    requirements.conflictingSkills().size()));

        Component title = Component.translatable(skill.nameKey());
        // Width starts at 126 and grows to fit the widest title, description or detail line plus
        // 20 pixels of padding, then is capped at maxWidth.
        int width = Math.max(126, font.width(title) + 20);
        for (FormattedCharSequence line : description)
            width = Math.max(width, font.width(line) + 20);
        for (Component line : details)
            width = Math.max(width, font.width(line) + 20);
        width = Math.min(width, maxWidth);

        // Allows 28 for the title and branch, 10 per description line, an 8 gap, 11 per detail and
        // 8 at the bottom. For example, 3 description lines and 2 details give 28+30+8+22+8 = 96.
        int height = 28 + description.size() * 10 + 8 + details.size() * 11 + 8;
        int screenWidth = Minecraft.getInstance().getWindow().getGuiScaledWidth();
        int screenHeight = Minecraft.getInstance().getWindow().getGuiScaledHeight();
        int x = mouseX + 14, y = mouseY + 10;
        // Overflowing the right edge moves the box to the left of the cursor, and overflowing the
        // bottom shifts it up. The final clamps keep it at least 4 pixels from the top-left, and
        // they win when the tooltip is larger than the screen.
        if (x + width + 4 > screenWidth) x = mouseX - width - 14;
        if (y + height + 4 > screenHeight) y = screenHeight - height - 4;
        x = Math.max(4, x);
        y = Math.max(4, y);

        // Drawn back to front: a drop shadow 3 pixels lower, a faint branch-tinted halo, the
        // bordered panel, then a thin branch-colored accent bar near the top.
        AstralUi.fillRounded(graphics, x - 3, y + 3, width + 6,
                height + 3, 10, 0x8A000000);
        AstralUi.fillRounded(graphics, x - 3, y - 3, width + 6, height + 6, 10,
                (skill.branch().color() & 0x00FFFFFF) | 0x26000000);
        AstralUi.roundedBorder(graphics, x, y, width, height, 8,
                skill.branch().color(), 0xF20A0F1D);
        graphics.fill(x + 8, y + 3, x + width - 8, y + 5,
                (skill.branch().color() & 0x00FFFFFF) | 0xA0000000);

        graphics.drawString(font, title, x + 10, y + 10, 0xFFFFFFFF, false);
        graphics.drawString(font, Component.translatable(skill.branch().translationKey()),
                x + 10, y + 21, skill.branch().color(), false);
        // These text offsets must stay in step with the height formula above, or the last detail
        // line spills past the panel.
        int lineY = y + 36;
        for (FormattedCharSequence line : description) {
            graphics.drawString(font, line, x + 10, lineY, 0xFFC5CCE0, false);
            lineY += 10;
        }
        lineY += 4;
        graphics.fill(x + 10, lineY, x + width - 10, lineY + 1, 0x503C496A);
        lineY += 6;
        for (Component line : details) {
            graphics.drawString(font, line, x + 10, lineY, 0xFFB1BEDC, false);
            lineY += 11;
        }
    }
}
