/*
 * Holds one skill node's on-screen position and size for the tree view, and draws the node. The
 * owner must call updateBounds before render and hit each frame, because both read the position
 * and radius it stores; its return value says whether the node overlaps the viewport. The search
 * text is built at construction, and refreshLocalizedText must be called after a language change
 * for matchesQuery to match the new translated name.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.config.ClientConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillNodeType;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class SkillNodeWidget {
    private static final Identifier SKILL_ATLAS = Identifier.fromNamespaceAndPath(
            "astral_skill_tree", "textures/gui/skills/skill_atlas.png");
    private static final int ATLAS_WIDTH = 960, ATLAS_HEIGHT = 768;

    private final SkillDefinition definition;
    private String searchText;
    private double screenX, screenY;
    private double radius;

    public SkillNodeWidget(SkillDefinition definition) {
        this.definition = definition;
        refreshLocalizedText();
    }

    public SkillDefinition definition() { return definition; }

    /**
     * Joins the translated name and the id path, lowercased under Locale.ROOT. matchesQuery does a
     * plain substring check, so a query containing capitals never matches.
     */
    public void refreshLocalizedText() {
        searchText = (Component.translatable(definition.nameKey()).getString()
                + " " + definition.id().getPath()).toLowerCase(Locale.ROOT);
    }

    public boolean updateBounds(double x, double y, double zoom,
                                int viewportWidth, int viewportHeight) {
        screenX = x;
        screenY = y;
        // Major nodes start at 28 and others at 20, scaled by zoom clamped to 0.62–1.40. A minor
        // node at zoom 2 gets radius 28, and at zoom 0.5 about 12.4.
        radius = (definition.major() ? 28.0 : 20.0) * Mth.clamp(zoom, 0.62, 1.40);
        // The top edge is 34 rather than 0, so a node entirely within the top 34 pixels counts as
        // off-screen.
        return x + radius >= 0 && x - radius <= viewportWidth
                && y + radius >= 34 && y - radius <= viewportHeight;
    }

    public void render(GuiGraphics graphics, PlayerSkillData data, boolean selected,
                       boolean related, boolean available, boolean hovered, boolean showDetails, long millis) {
        int rank = data.rank(definition.id());
        // Learned nodes are gold, available ones use their branch color, and the rest are dark
        // gray.
        int color = rank > 0 ? 0xFFFFD86A
                : available ? AstralUi.branchColor(definition.branch()) : 0xFF323847;
        // Legendary nodes pulse by ±10% over a period of about 1.6 s (2π × 260 ms). The floor of 8
        // keeps even a tiny node visible.
        double pulse = definition.type() == SkillNodeType.LEGENDARY
                ? 1.0 + Math.sin(millis / 260.0) * 0.10 : 1.0;
        int r = Math.max(8, (int) Math.round(radius * pulse));
        if (rank > 0 || definition.type() == SkillNodeType.LEGENDARY) {
            int baseAlpha = rank > 0 ? 66 : 40;
            // Glow alpha is scaled by the configured intensity and capped at 180: a learned node
            // at intensity 2 gets 132.
            int glowAlpha = Mth.clamp((int) Math.round(baseAlpha
                    * ClientConfig.GLOW_INTENSITY.get()), 0, 180);
            int glow = (color & 0xFFFFFF) | (glowAlpha << 24);
            AstralUi.fillOctagon(graphics, (int) screenX, (int) screenY, r + 5, glow);
        }
        int border = selected || hovered ? 0xFFFFFFFF : related ? 0xFF65E7FF : color;
        AstralUi.fillOctagon(graphics, (int) screenX, (int) screenY, r, border);
        // The inner fill leaves a 2-pixel ring, or 3 when selected, so the selected border looks
        // thicker.
        AstralUi.fillOctagon(graphics, (int) screenX, (int) screenY,
                r - (selected ? 3 : 2), 0xF20A0F1D);

        // The icon is 2r − 7 pixels, kept between 12 and 28 (38 for major nodes): at r = 20 a
        // minor node's icon is capped at 28.
        int iconSize = Math.max(12, Math.min(definition.major() ? 38 : 28, r * 2 - 7));
        int ix = (int) screenX - iconSize / 2, iy = (int) screenY - iconSize / 2;
        renderIcon(graphics, definition, ix, iy, iconSize);

        // Uses the lower of the skill's own maximum and the client-known maximum rank; skills with
        // a maximum of 1 get no label.
        int maximumRank = Math.min(definition.maxRank(), ClientSkillState.maximumSkillRank());
        if (showDetails && maximumRank > 1) {
            String label = rank + "/" + maximumRank;
            int labelWidth = MinecraftHolder.font().width(label) + 6;
            int labelX = (int) screenX - labelWidth / 2, labelY = (int) screenY + r - 4;
            AstralUi.fillRounded(graphics, labelX, labelY, labelWidth,
                    10, 4, 0xE6080C16);
            graphics.drawString(MinecraftHolder.font(), label,
                    labelX + 3, labelY + 1, 0xFFE8EAF2, false);
        }
    }

    public static void renderIcon(GuiGraphics graphics, SkillDefinition definition,
                                  int x, int y, int size) {
        // Treats the icon texture as a 64×64 image drawn whole and scaled to the requested size.
        graphics.blit(RenderPipelines.GUI_TEXTURED, definition.icon(),
                x, y, 0, 0, size, size, 64, 64, 64, 64);
    }

    public boolean matchesQuery(String query) {
        return query.isEmpty() || searchText.contains(query);
    }

    public boolean hit(double mouseX, double mouseY) {
        // Tests against a circle of the unpulsed radius, not the drawn octagon.
        double dx = mouseX - screenX, dy = mouseY - screenY;
        return dx * dx + dy * dy <= radius * radius;
    }

    public double screenX() { return screenX; }
    public double screenY() { return screenY; }

    private static final class MinecraftHolder {
        private static Font font() {
            return Minecraft.getInstance().font;
        }
    }
}
