/*
 * Draws a Minecraft Button as a rounded panel whose colors come from a Tone, with an eased hover
 * glow and a label fitted to the width. Each renderContents call moves hoverProgress toward 1
 * while the button is active and hovered or focused, and toward 0 otherwise, then blends the
 * border and fill colors by it. Inactive buttons use fixed grey colors instead. The label is drawn
 * centered if it fits, otherwise on two wrapped lines when there is room, and otherwise scaled
 * down.
 */
package com.example.astralskilltree.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class AstralButton extends Button {
    public enum Tone { PRIMARY, SECONDARY, ACCENT, DANGER, GHOST }

    private final Tone tone;
    /**
     * Kept per instance and advanced once per render call, so how fast the animation runs depends
     * on the frame rate.
     */
    private float hoverProgress;

    public AstralButton(int x, int y, int width, int height, Component message, OnPress onPress, Tone tone) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.tone = tone;
    }

    @Override
    protected void renderContents(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        float target = isHoveredOrFocused() && active ? 1.0F : 0.0F;
        // Each frame covers 28% of the remaining gap: starting from 0 it goes 0.28, about 0.48,
        // about 0.63, and keeps nearing the target without reaching it.
        hoverProgress += (target - hoverProgress) * 0.28F;
        int x = getX();
        int y = getY();
        int width = getWidth();
        int height = getHeight();

        int border = active ? blend(baseBorder(), 0xFFFFFFFF, hoverProgress * 0.34F) : 0xFF2C3242;
        int fill = active ? blend(baseFill(), hoverFill(), hoverProgress) : 0xC9141823;
        if (hoverProgress > 0.02F) {
            // The glow alpha climbs to at most 55 and is combined with the border's RGB.
            int glowAlpha = (int) (55 * hoverProgress);
            AstralUi.fillRounded(graphics, x - 2, y - 2, width + 4, height + 4, 7, (glowAlpha << 24) | (border & 0x00FFFFFF));
        }
        // A translucent copy offset by one right and two down acts as a drop shadow.
        AstralUi.fillRounded(graphics, x + 1, y + 2, width, height, 6, 0x70000000);
        AstralUi.roundedBorder(graphics, x, y, width, height, 6, border, fill);
        // A thin highlight line along the top inner edge.
        graphics.fill(x + 7, y + 2, x + width - 7, y + 3, active ? 0x32FFFFFF : 0x12FFFFFF);

        int textColor = active ? 0xFFF4F6FF : 0xFF687086;
        renderFittedLabel(graphics, x, y, width, height, textColor);
    }

    private void renderFittedLabel(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        Font font = Minecraft.getInstance().font;
        // Leaves 7 pixels of padding on each side, but never less than 8 pixels of usable width.
        int availableWidth = Math.max(8, width - 14);
        int labelWidth = font.width(getMessage());
        if (labelWidth <= availableWidth) {
            graphics.drawCenteredString(font, getMessage(), x + width / 2, y + (height - font.lineHeight) / 2, color);
            return;
        }

        List<FormattedCharSequence> wrapped = font.split(getMessage(), availableWidth);
        boolean hasWordBoundary = getMessage().getString().chars().anyMatch(Character::isWhitespace);
        // Wraps only when the button is at least 22 tall, the text has whitespace, and it splits
        // into exactly two lines; anything else is scaled instead.
        if (height >= 22 && hasWordBoundary && wrapped.size() == 2) {
            int totalHeight = font.lineHeight * 2;
            int firstLineY = y + (height - totalHeight) / 2;
            graphics.drawCenteredString(font, wrapped.get(0), x + width / 2, firstLineY, color);
            graphics.drawCenteredString(font, wrapped.get(1), x + width / 2, firstLineY + font.lineHeight, color);
            return;
        }

        // The scale is held between 0.55 and 1: 86 available against a 120-wide label gives about
        // 0.72.
        float scale = Math.max(0.55F, Math.min(1.0F, availableWidth / (float) labelWidth));
        graphics.pose().pushMatrix();
        // Moves the origin to the horizontal center and to the top of the scaled line, so centered
        // drawing at 0,0 lands in the middle.
        graphics.pose().translate(x + width / 2.0F, y + (height - font.lineHeight * scale) / 2.0F);
        graphics.pose().scale(scale, scale);
        graphics.drawCenteredString(font, getMessage(), 0, 0, color);
        graphics.pose().popMatrix();
    }

    private int baseFill() {
        return switch (tone) {
            case PRIMARY -> 0xFF4937A6;
            case SECONDARY -> 0xFF1A2338;
            case ACCENT -> 0xFF7A531A;
            case DANGER -> 0xFF4B1F32;
            case GHOST -> 0xD9121828;
        };
    }

    private int hoverFill() {
        return switch (tone) {
            case PRIMARY -> 0xFF6952D4;
            case SECONDARY -> 0xFF273451;
            case ACCENT -> 0xFF9C7026;
            case DANGER -> 0xFF72304A;
            case GHOST -> 0xEE202A42;
        };
    }

    private int baseBorder() {
        return switch (tone) {
            case PRIMARY -> 0xFF947DFF;
            case SECONDARY -> 0xFF506284;
            case ACCENT -> 0xFFFFCC65;
            case DANGER -> 0xFFE26087;
            case GHOST -> 0xFF35425F;
        };
    }

    /**
     * Interpolates each channel, alpha included, with amount clamped to 0 to 1, and truncates the
     * result: 0x00 to 0xFF at 0.5 gives 127.
     */
    private static int blend(int from, int to, float amount) {
        float t = Math.max(0.0F, Math.min(1.0F, amount));
        int a = (int) ((from >>> 24 & 0xFF) + ((to >>> 24 & 0xFF) - (from >>> 24 & 0xFF)) * t);
        int r = (int) ((from >>> 16 & 0xFF) + ((to >>> 16 & 0xFF) - (from >>> 16 & 0xFF)) * t);
        int g = (int) ((from >>> 8 & 0xFF) + ((to >>> 8 & 0xFF) - (from >>> 8 & 0xFF)) * t);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
