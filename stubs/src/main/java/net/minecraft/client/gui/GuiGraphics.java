// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics (draws no pixels: records texts and images), written for Astral Skill Tree.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Fills are not kept. Each text and image drawn is recorded at its GUI position (after the pose transform);
 * text outside the scissor area is dropped, as it would not be seen.
 */
public class GuiGraphics {
    public record DrawnText(String text, int x, int y, int color) {
    }

    public record DrawnImage(Identifier texture, int x, int y, int width, int height) {
    }

    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<DrawnImage> images = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public List<DrawnText> texts() {
        return texts;
    }

    public List<DrawnImage> images() {
        return images;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /**
     * Draws nothing here, while Minecraft's GuiGraphics fills the rectangle.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] outer = scissors.isEmpty() ? new int[] {0, 0, width, height} : scissors.peek();
        scissors.push(new int[] {Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])});
    }

    public void disableScissor() {
        scissors.poll();
    }

    /**
     * The shadow flag is ignored here, while Minecraft draws a shadow under the text when it is
     * true.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        int[] area = scissors.peek();
        // The text is kept or dropped whole, judged only by its starting point, while Minecraft
        // clips the drawn pixels to the scissor area.
        if (area == null || at.x >= area[0] && at.x < area[2] && at.y >= area[1] && at.y < area[3]) {
            texts.add(new DrawnText(text, Math.round(at.x), Math.round(at.y), color));
        }
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    /**
     * Only the position and size are kept, and u, v, the region, the texture size and the pipeline
     * are ignored, while Minecraft draws that region of the texture.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        images.add(new DrawnImage(texture, Math.round(at.x), Math.round(at.y), width, height));
    }
}
