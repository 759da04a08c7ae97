// Stand-in for Minecraft's net.minecraft.client.gui.Font (every character 6 pixels wide), written for Astral Skill Tree.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHARACTER_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        // Every code point counts 6 pixels here, while Minecraft adds up the advance width of each
        // glyph.
        return text.codePointCount(0, text.length()) * CHARACTER_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.getString());
    }

    /** Wraps the text at spaces into lines no wider than {@code maxWidth}; a longer word is cut. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHARACTER_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ", -1)) {
            if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                lines.add(FormattedCharSequence.forward(line.toString()));
                line.setLength(0);
            }
            while (word.length() > perLine) {
                lines.add(FormattedCharSequence.forward(word.substring(0, perLine)));
                word = word.substring(perLine);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        if (line.length() > 0) lines.add(FormattedCharSequence.forward(line.toString()));
        return lines;
    }
}
