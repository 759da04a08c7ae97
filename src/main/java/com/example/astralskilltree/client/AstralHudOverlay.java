/*
 * Draws the mod's HUD layer around the hotbar. It shows a skill-point badge, a progress bar toward
 * the next point, a mana bar with an ability grid, and optional panels for an active
 * transformation, ability aiming, the targeted entity's health and a death compass. addLayer
 * registers render with Forge's layered draw. Each frame, render reads the player's skill data
 * from ClientSkillState and applies the configured scale, offset and opacity inside one pose push
 * and one opacity bracket. It then calls the panel helpers in a fixed order, so later panels paint
 * over earlier ones; each helper returns early when its panel does not apply.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.config.ClientConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillManager;
import com.example.astralskilltree.common.skill.SkillRegistry;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "astral_skill_tree", value = Dist.CLIENT)
public final class AstralHudOverlay {
    private static final Identifier LAYER = Identifier.fromNamespaceAndPath("astral_skill_tree", "skill_progress_hud");
    /**
     * Skill ids checked with hasSkill to decide whether the target health panel and the death
     * compass are drawn at all.
     */
    private static final Identifier TACTICAL_HUD = skill("tactical_hud");
    private static final Identifier SURVIVOR_INSTINCT = skill("survivor_instinct");

    @SubscribeEvent
    public static void addLayer(AddGuiOverlayLayersEvent event) {
        // Inserts the layer into the layered draw relative to the named vanilla layers, so render
        // is invoked whenever the GUI layers are drawn.
        event.getLayeredDraw().addAbove(
                ForgeLayeredDraw.PRE_SLEEP_STACK,
                LAYER,
                ForgeLayeredDraw.HOTBAR_AND_DECOS,
                AstralHudOverlay::render
        );
    }

        private static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        // Bails out before any pose push when there is no player or level, the GUI is hidden, or
        // any screen is open. Helpers below rely on this; renderDeathCompass reads minecraft.level
        // without its own null check.
        if (minecraft.player == null || minecraft.level == null || minecraft.options.hideGui || minecraft.screen != null) return;

        // The anchors keep the bottom centre fixed while scaling. With width 400, height 300 and
        // scale 0.8, the offset is (40, 60), and the point (200, 300) maps to 40 + 0.8·200 = 200
        // and 60 + 0.8·300 = 300.
        float scale = ClientConfig.HUD_SCALE.get().floatValue();
        float offsetX = ClientConfig.HUD_OFFSET_X.get() + widthAnchor(graphics.guiWidth(), scale);
        float offsetY = ClientConfig.HUD_OFFSET_Y.get() + heightAnchor(graphics.guiHeight(), scale);
        // This push must stay paired with popMatrix at the end, and beginOpacity with endOpacity;
        // a return between them would leak the transform and opacity into later layers.
        graphics.pose().pushMatrix();
        graphics.pose().translate(offsetX, offsetY);
        graphics.pose().scale(scale, scale);
        AstralUi.beginOpacity(ClientConfig.HUD_OPACITY.get().floatValue());
        PlayerSkillData data = ClientSkillState.data();
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        int leftY = height - 23;
        // The vanilla hotbar is 182 wide and centred, so its left edge is half that left of
        // centre; the point badge sits 4 px further left, outside the hotbar.
        int hotbarLeft = width / 2 - 91;
        int panelWidth = 23;
        int pointLeft = hotbarLeft - panelWidth - 4;
        AstralUi.roundedBorder(graphics, pointLeft, leftY, panelWidth, 23, 5, 0xff9a74ea, 0xe80a1020);
        graphics.drawCenteredString(minecraft.font, "✦", pointLeft + panelWidth / 2, leftY + 3, 0xffffd66b);
        graphics.drawCenteredString(minecraft.font, Integer.toString(data.skillPoints()), pointLeft + panelWidth / 2, leftY + 12, 0xffffffff);

        int x = hotbarLeft;
        int y = height - 44;
        int barWidth = 182;
        int barHeight = 7;
        int experience = data.skillExperience();
        // The goal is clamped to at least 1 to avoid dividing by zero. For example, 30 of 120
        // gives 0.25, and Math.round(182 × 0.25) = 46 filled pixels.
        int goal = Math.max(1, data.skillExperienceGoal());
        float realProgress = Mth.clamp((float) experience / goal, 0F, 1F);
        // Right after a point is earned, the bar is shown full in gold with the "point earned"
        // text instead of the experience numbers.
        boolean pointJustEarned = ClientSkillState.hasFreshPointEarned();
        float progress = pointJustEarned ? 1F : realProgress;
        AstralUi.fillRounded(graphics, x - 1, y - 1, barWidth + 2, barHeight + 2, 4, 0xcc0a0d18);
        AstralUi.fillRounded(graphics, x, y, barWidth, barHeight, 3, 0xff242b43);
        int filled = Math.round(barWidth * progress);
        if (filled > 0) AstralUi.fillRounded(graphics, x, y, filled, barHeight, 3, pointJustEarned ? 0xffffb94f : 0xff9868ed);
        // The highlight strip runs from x+2 to x+filled-1, so it is drawn only once the fill is
        // wide enough for that span to have width.
        if (filled > 3) graphics.fill(x + 2, y + 1, x + filled - 1, y + 2, 0xa8f0c8ff);
        Component status = pointJustEarned
                ? Component.translatable("hud.astral_skill_tree.point_earned")
                : Component.translatable("hud.astral_skill_tree.progress", experience, goal);
        graphics.drawCenteredString(minecraft.font, status, width / 2, y - 10, 0xffe6dbff);
        renderManaAndAbilities(graphics, minecraft, data);
        renderTransformationStatus(graphics, minecraft, data);
        renderAbilityTargeting(graphics, minecraft);
        // The target health panel is skipped while aiming because both it and the aiming panel sit
        // just below the crosshair and would overlap.
        if (!AbilityTargeting.isAiming()) renderTacticalHud(graphics, minecraft, data);
        renderDeathCompass(graphics, minecraft, data);
        AstralUi.endOpacity();
        graphics.pose().popMatrix();
    }

    private static float widthAnchor(int width, float scale) {
        return width * (1F - scale) * 0.5F;
    }

    private static float heightAnchor(int height, float scale) {
        return height * (1F - scale);
    }

    /**
     * Draws a crosshair in four arms with a white centre dot, plus a three-line panel below it:
     * the ability name, the range figures and the release or invalid hint.
     */
    private static void renderAbilityTargeting(GuiGraphics graphics, Minecraft minecraft) {
        AbilityTargeting.Preview preview = AbilityTargeting.preview();
        if (preview == null) return;
        int centerX = graphics.guiWidth() / 2;
        int centerY = graphics.guiHeight() / 2;
        // A valid preview uses its own RGB with alpha forced opaque; an invalid one is always red.
        int color = preview.valid() ? (0xff000000 | preview.color()) : 0xfff05462;
        graphics.fill(centerX - 10, centerY - 1, centerX - 4, centerY + 1, color);
        graphics.fill(centerX + 5, centerY - 1, centerX + 11, centerY + 1, color);
        graphics.fill(centerX - 1, centerY - 10, centerX + 1, centerY - 4, color);
        graphics.fill(centerX - 1, centerY + 5, centerX + 1, centerY + 11, color);
        graphics.fill(centerX - 1, centerY - 1, centerX + 2, centerY + 2, 0xffffffff);

        // The width is capped at 258, and on narrow screens it leaves a 9 px margin on each side.
        int panelWidth = Math.min(258, graphics.guiWidth() - 18);
        int left = centerX - panelWidth / 2;
        int top = centerY + 25;
        AstralUi.roundedBorder(graphics, left, top, panelWidth, 43, 7, color, 0xe90a1020);
        Component title = Component.translatable("hud.astral_skill_tree.aim_title", Component.translatable(preview.definition().nameKey()));
        graphics.drawCenteredString(minecraft.font, title, centerX, top + 5, 0xffffffff);
        Component metrics;
        // A named target shows distance and radius. Otherwise a distance above 0.1 shows shape,
        // distance and radius, and anything closer shows only shape and radius.
        if (preview.targetName() != null) {
            metrics = Component.translatable("hud.astral_skill_tree.aim_target", preview.targetName(), rounded(preview.distance()), rounded(preview.radius()));
        } else if (preview.distance() > 0.1D) {
            metrics = Component.translatable("hud.astral_skill_tree.aim_metrics", preview.shape().label(), rounded(preview.distance()), rounded(preview.radius()));
        } else {
            metrics = Component.translatable("hud.astral_skill_tree.aim_radius", preview.shape().label(), rounded(preview.radius()));
        }
        graphics.drawCenteredString(minecraft.font, metrics, centerX, top + 17, 0xffc9d5f4);
        Component action = preview.valid()
                ? Component.translatable("hud.astral_skill_tree.aim_release", ModKeyMappings.ABILITY_SLOTS[preview.slot()].getTranslatedKeyMessage())
                : Component.translatable("hud.astral_skill_tree.aim_invalid");
        graphics.drawCenteredString(minecraft.font, action, centerX, top + 29, preview.valid() ? 0xffffd878 : 0xffff7480);
    }

    /**
     * Rounds to one decimal for display, e.g. 3.14159 → round(31.4159) = 31 → 3.1.
     */
    private static double rounded(double value) {
        return Math.round(value * 10D) / 10D;
    }

    private static void renderTransformationStatus(GuiGraphics graphics, Minecraft minecraft, PlayerSkillData data) {
        // Nothing is drawn without an active transformation, when its id is not in the registry,
        // or once its end tick has passed.
        if (data.activeTransformation() == null || minecraft.level == null) return;
        SkillDefinition active = SkillRegistry.get(data.activeTransformation());
        long remainingTicks = data.transformationUntil() - minecraft.level.getGameTime();
        if (active == null || remainingTicks <= 0) return;
        // The total length comes from the effect's "duration" value, defaulting to 200 ticks for
        // ascension and 180 otherwise, with a floor of 20. With 90 ticks left of 180, the bar is
        // half full.
        int duration = (int) Math.round(active.effect().value("duration", active.effect().type().equals("ascension") ? 200D : 180D));
        duration = Math.max(20, duration);
        float progress = Mth.clamp((float) remainingTicks / duration, 0F, 1F);
        int panelWidth = Math.min(224, graphics.guiWidth() - 18);
        int x = graphics.guiWidth() / 2 - panelWidth / 2;
        int y = 8;
        // The branch colour's RGB is kept and the alpha forced opaque so the border and bar are
        // never translucent.
        int color = 0xff000000 | (AstralUi.branchColor(active.branch()) & 0xffffff);
        AstralUi.roundedBorder(graphics, x, y, panelWidth, 28, 7, color, 0xe70a1020);
        SkillNodeWidget.renderIcon(graphics, active, x + 6, y + 5, 18);
        graphics.drawString(minecraft.font, Component.translatable("hud.astral_skill_tree.form", Component.translatable(active.nameKey())), x + 30, y + 4, 0xffffffff, false);
        // Converts ticks to seconds at 20 per second; 130 ticks remaining shows 6.5.
        graphics.drawString(minecraft.font, Component.translatable("hud.astral_skill_tree.form_remaining", rounded(remainingTicks / 20D)), x + 30, y + 15, 0xffc9d5f4, false);
        graphics.fill(x + 4, y + 25, x + panelWidth - 4, y + 27, 0xff252d42);
        graphics.fill(x + 4, y + 25, x + 4 + Math.round((panelWidth - 8) * progress), y + 27, color);
    }

    private static void renderManaAndAbilities(GuiGraphics graphics, Minecraft minecraft, PlayerSkillData data) {
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        int hotbarRight = width / 2 + 91;
        // The bar fills the space right of the hotbar up to 92 px. With a GUI width of 320 it gets
        // 320 - 251 - 10 = 59. Below 52 px, the whole mana and ability block is skipped.
        int barWidth = Math.min(92, width - hotbarRight - 10);
        if (barWidth < 52) return;
        // Max mana is kept at least 1 and mana is clamped into 0..max, so progress stays within
        // 0..1 even if the data is stale.
        int maxMana = Math.max(1, ClientSkillState.maximumMana());
        int mana = Mth.clamp(data.mana(), 0, maxMana);
        float progress = mana / (float) maxMana;
        int x = hotbarRight + 6;
        int y = height - 18;
        AstralUi.roundedBorder(graphics, x, y, barWidth, 14, 5, 0xff7057d8, 0xe70a1020);
        int inner = barWidth - 4;
        int filled = Math.round(inner * progress);
        if (filled > 0) AstralUi.fillRounded(graphics, x + 2, y + 2, filled, 10, 3, 0xff4e8dff);
        if (filled > 4) graphics.fill(x + 4, y + 3, x + 1 + filled, y + 5, 0x805bcfff);
        // Players with the soul_collector skill also see their soul count in the bar label.
        Component label = data.hasSkill(skill("soul_collector")) ? Component.translatable("hud.astral_skill_tree.mana_and_souls", mana, maxMana, data.souls()) : Component.translatable("hud.astral_skill_tree.mana", mana, maxMana);
        graphics.drawCenteredString(minecraft.font, label, x + barWidth / 2, y + 3, 0xffffffff);

        List<SkillDefinition> abilities = ClientAbilitySlots.currentPage(data);
        boolean compact = ClientConfig.COMPACT_HUD.get();
        int slotSize = compact ? 20 : 24;
        int gap = 3;
        int gridWidth = slotSize * 2 + gap;
        int gridX = x + (barWidth - gridWidth) / 2;
        // The grid is centred over the mana bar, and gridY reserves two rows of slots plus gaps
        // above it.
        int gridY = y - slotSize * 2 - gap - 3;
        int pages = ClientAbilitySlots.pageCount(data);
        if (!compact) {
            // The page number is shown 1-based next to the key for the next page, and only in the
            // non-compact layout.
            graphics.drawCenteredString(minecraft.font,
                    Component.translatable("hud.astral_skill_tree.ability_page_short", ClientAbilitySlots.page() + 1, pages, ModKeyMappings.NEXT_ABILITY_PAGE.getTranslatedKeyMessage()),
                    x + barWidth / 2, gridY - 11, 0xffbfcbee);
        }

        long time = minecraft.level == null ? 0L : minecraft.level.getGameTime();
        // Slots fill left to right in two columns, then wrap to the next row. Slots beyond the
        // page's ability list are drawn as empty grey frames that still show their key.
        for (int slot = 0; slot < ClientAbilitySlots.PAGE_SIZE; slot++) {
            int col = slot % 2;
            int row = slot / 2;
            int slotX = gridX + col * (slotSize + gap);
            int slotY = gridY + row * (slotSize + gap);
            SkillDefinition ability = slot < abilities.size() ? abilities.get(slot) : null;
            // Border priority: empty slot grey, then the slot being aimed in gold, then a pale
            // activation flash, then the ability's branch colour.
            int borderColor = ability == null
                    ? 0xff303a55
                    : (AbilityTargeting.slot() == slot ? 0xffffd878 : (ClientAbilitySlots.isActivationFlashing(ability.id()) ? 0xfffff3a0 : AstralUi.branchColor(ability.branch())));
            AstralUi.roundedBorder(graphics, slotX, slotY, slotSize, slotSize, 5, borderColor, 0xe90a1020);
            if (ability != null) {
                SkillNodeWidget.renderIcon(graphics, ability, slotX + 3, slotY + 3, 18);
                int manaCost = SkillManager.manaCost(ability);
                int soulCost = SkillManager.soulCost(ability);
                long readyAt = data.cooldownUntil(ability.id());
                long remaining = Math.max(0L, readyAt - time);
                if (remaining > 0) {
                    // The full cooldown is scaled by the client's multiplier with a floor of 1
                    // tick. With slot 24, 50 ticks left of 100, ceil(22 × 0.5) = 11 px are shaded
                    // up from the bottom; the clamp keeps at least 1 px while any time remains.
                    long total = Math.max(1L, Math.round(ability.effect().cooldownTicks() * ClientSkillState.cooldownMultiplier()));
                    int cover = Mth.clamp((int) Math.ceil((slotSize - 2) * Math.min(1D, remaining / (double) total)), 1, slotSize - 2);
                    graphics.fill(slotX + 1, slotY + slotSize - 1 - cover, slotX + slotSize - 1, slotY + slotSize - 1, 0xb8070a12);
                    // Seconds are rounded up, so 21 ticks left shows 2 and 1 tick shows 1.
                    graphics.drawCenteredString(minecraft.font, Long.toString((remaining + 19L) / 20L), slotX + slotSize / 2, slotY + 8, 0xffffffff);
                } else if (manaCost > data.mana()) {
                    graphics.fill(slotX + 1, slotY + 1, slotX + slotSize - 1, slotY + slotSize - 1, 0x80451263);
                } else if (soulCost > data.souls()) {
                    graphics.fill(slotX + 1, slotY + 1, slotX + slotSize - 1, slotY + slotSize - 1, 0x80542d12);
                }
                // When an ability has both costs, only the mana cost is shown, in cyan; soul-only
                // costs are shown in orange.
                int shownCost = manaCost > 0 ? manaCost : soulCost;
                if (shownCost > 0) {
                    String cost = Integer.toString(shownCost);
                    graphics.drawString(minecraft.font, cost, slotX + slotSize - 2 - minecraft.font.width(cost), slotY + 14, manaCost > 0 ? 0xff70dfff : 0xffffb566, true);
                }
            }
            Component key = ModKeyMappings.ABILITY_SLOTS[slot].getTranslatedKeyMessage();
            int keyWidth = minecraft.font.width(key);
            // The key backdrop grows with the label width but is capped to stay inside the slot
            // frame.
            graphics.fill(slotX + 1, slotY + 1, slotX + Math.min(slotSize - 1, keyWidth + 4), slotY + 11, 0xb8000000);
            graphics.drawString(minecraft.font, key, slotX + 3, slotY + 2, ability == null ? 0xff68728a : 0xffffffff, true);
        }
    }

    private static void renderTacticalHud(GuiGraphics graphics, Minecraft minecraft, PlayerSkillData data) {
        // Drawn only with the tactical_hud skill and when the crosshair is on a living entity.
        if (!data.hasSkill(TACTICAL_HUD) || !(minecraft.crosshairPickEntity instanceof LivingEntity target)) return;
        int width = 150;
        int x = graphics.guiWidth() / 2 - width / 2;
        int y = graphics.guiHeight() / 2 + 18;
        float progress = Mth.clamp(target.getHealth() / target.getMaxHealth(), 0F, 1F);
        AstralUi.roundedBorder(graphics, x, y, width, 25, 5, 0xcc7a5ad5, 0xd70a1020);
        Component name = Component.translatable("hud.astral_skill_tree.target", target.getDisplayName(), Math.ceil(target.getHealth()), Math.ceil(target.getMaxHealth()));
        graphics.drawCenteredString(minecraft.font, name, graphics.guiWidth() / 2, y + 4, 0xffffffff);
        graphics.fill(x + 7, y + 17, x + width - 7, y + 21, 0xff2b3040);
        // The health bar turns red once the fraction drops to 35% or below.
        graphics.fill(x + 7, y + 17, x + 7 + Math.round((width - 14) * progress), y + 21, progress > 0.35F ? 0xff55d67a : 0xfff05b65);
    }

    private static void renderDeathCompass(GuiGraphics graphics, Minecraft minecraft, PlayerSkillData data) {
        if (!data.hasSkill(SURVIVOR_INSTINCT) || data.lastDeathPosition() == null || data.lastDeathDimension() == null) return;
        Component text;
        // In another dimension, only a notice is shown, since a direction and distance would be
        // meaningless.
        if (!minecraft.level.dimension().equals(data.lastDeathDimension())) {
            text = Component.translatable("hud.astral_skill_tree.death_other_dimension");
        } else {
            double dx = data.lastDeathPosition().getX() + 0.5D - minecraft.player.getX();
            double dz = data.lastDeathPosition().getZ() + 0.5D - minecraft.player.getZ();
            // atan2(-dx, dz) yields a yaw in the same convention as getYRot (0 facing +Z). With a
            // death 10 blocks east while facing south, the result is -90, which gives the left
            // arrow.
            double wanted = Math.toDegrees(Math.atan2(-dx, dz));
            double relative = Mth.wrapDegrees(wanted - minecraft.player.getYRot());
            // Beyond ±67.5° the arrow points sideways, which also covers points behind the player.
            // Within 22.5° it points straight up, and in between it uses the other upward glyph.
            String arrow = relative < -67.5D ? "←" : relative > 67.5D ? "→" : Math.abs(relative) <= 22.5D ? "↑" : "↟";
            // The distance is horizontal only, rounded to whole blocks.
            text = Component.translatable("hud.astral_skill_tree.death_compass", arrow, Math.round(Math.sqrt(dx * dx + dz * dz)));
        }
        // The pill is padded 7 px on each side of the text and centred above the hotbar area.
        int width = minecraft.font.width(text) + 14;
        int x = graphics.guiWidth() / 2 - width / 2;
        int y = graphics.guiHeight() - 62;
        AstralUi.fillRounded(graphics, x, y, width, 15, 5, 0xc30a1020);
        graphics.drawCenteredString(minecraft.font, text, graphics.guiWidth() / 2, y + 3, 0xffbca5ff);
    }

    /**
     * Builds ids in the mod's namespace for skill lookups.
     */
    private static Identifier skill(String path) {
        return Identifier.fromNamespaceAndPath("astral_skill_tree", path);
    }

    /**
     * Only static members are used; the class is never instantiated.
     */
    private AstralHudOverlay() {
    }
}
