/*
 * Draws rounded rectangles, bordered panels and octagons as stacks of GuiGraphics fills. It picks
 * branch colours from the colourblind setting in ClientConfig. A static opacity factor, set
 * between beginOpacity and endOpacity, fades every fill these helpers make.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.config.ClientConfig;
import com.example.astralskilltree.common.skill.SkillBranch;

import net.minecraft.client.gui.GuiGraphics;

/** Shared drawing helpers of the Astral screens and HUD, built from GuiGraphics fills. */
public final class AstralUi {
    // Branch colours that stay apart for red-green and for blue-yellow colour blindness.
    private static final int[] RED_GREEN_SAFE = {
        0xFFE69F00, 0xFF0072B2, 0xFF56B4E9, 0xFFF0E442, 0xFF999999, 0xFF009E73,
        0xFFCC79A7, 0xFF6A3D9A, 0xFF00B4B4, 0xFF8C6BB1, 0xFFFFFFFF, 0xFFFFB000
    };
    /**
     * Indexed by SkillBranch ordinal, like the array above, so both need one entry per branch in
     * declaration order.
     */
    private static final int[] BLUE_YELLOW_SAFE = {
        0xFFD55E00, 0xFF3A6EA5, 0xFF66C2A5, 0xFFE78AC3, 0xFF999999, 0xFF1B9E77,
        0xFFB2182B, 0xFF7570B3, 0xFF4DAF4A, 0xFFA6761D, 0xFFFFFFFF, 0xFFF46D43
    };
    /**
     * Shared by all later draws, so each beginOpacity needs a matching endOpacity.
     */
    private static float opacity = 1.0F;

    public static void fillRounded(GuiGraphics graphics, int x, int y, int width, int height, int radius, int color) {
        if (width <= 0 || height <= 0) return;
        // Capping the radius at half the shorter side keeps opposite corners from overlapping.
        int r = Math.max(0, Math.min(radius, Math.min(width, height) / 2));
        int argb = withOpacity(color);
        graphics.fill(x, y + r, x + width, y + height - r, argb);
        for (int row = 0; row < r; row++) {
            double dy = r - row - 0.5D;
            // For r = 4, rows 0 to 3 get dy 3.5, 2.5, 1.5 and 0.5, which gives insets 2, 1, 0 and
            // 0; the bottom rows mirror them.
            int inset = (int) Math.round(r - Math.sqrt(r * r - dy * dy));
            graphics.fill(x + inset, y + row, x + width - inset, y + row + 1, argb);
            graphics.fill(x + inset, y + height - row - 1, x + width - inset, y + height - row, argb);
        }
    }

    public static void roundedBorder(GuiGraphics graphics, int x, int y, int width, int height, int radius, int border, int fill) {
        fillRounded(graphics, x, y, width, height, radius, border);
        // A one-pixel inset leaves a ring of border colour; at width or height 2 or less the inner
        // call returns early.
        fillRounded(graphics, x + 1, y + 1, width - 2, height - 2, Math.max(0, radius - 1), fill);
    }

    public static void fillOctagon(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        int cut = Math.round(radius * 0.41421F);
        int argb = withOpacity(color);
        for (int dy = -radius; dy <= radius; dy++) {
            // For radius 10, cut is 4, so rows within 4 of the centre span 21 pixels and the end
            // rows span 9.
            int half = Math.min(radius, radius + cut - Math.abs(dy));
            graphics.fill(centerX - half, centerY + dy, centerX + half + 1, centerY + dy + 1, argb);
        }
    }

    public static int branchColor(SkillBranch branch) {
        return switch (ClientConfig.COLORBLIND_MODE.get()) {
            case NONE -> branch.color();
            case PROTANOPIA, DEUTERANOPIA -> RED_GREEN_SAFE[branch.ordinal()];
            case TRITANOPIA -> BLUE_YELLOW_SAFE[branch.ordinal()];
        };
    }

    /** Scales the alpha of everything these helpers draw until {@link #endOpacity()}. */
    public static void beginOpacity(float value) {
        opacity = Math.max(0.0F, Math.min(1.0F, value));
    }

    public static void endOpacity() {
        opacity = 1.0F;
    }

    private static int withOpacity(int color) {
        if (opacity >= 1.0F) return color;
        // At opacity 0.5, alpha 255 becomes round(127.5) = 128, and the RGB bits are unchanged.
        int alpha = Math.round((color >>> 24) * opacity);
        return alpha << 24 | color & 0x00FFFFFF;
    }

    private AstralUi() {
    }
}
