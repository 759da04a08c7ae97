// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox, written for Astral Skill Tree.
package net.minecraft.client.gui.components;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A one-line text field: typed characters go to the end, Backspace removes the last one. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private int textColor = 0xFFE0E0E0;
    private int textColorUneditable = 0xFF707070;

    public EditBox(Font font, int x, int y, int width, int height, Component narration) {
        super(x, y, width, height, narration);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        setValue(value);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    /**
     * Ignored here, while Minecraft's EditBox shows or hides its border by this flag.
     */
    public void setBordered(boolean bordered) {
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextColorUneditable(int color) {
        textColorUneditable = color;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setFocused(true);
    }

    @Override
    public boolean charTyped(char character) {
        if (!isFocused() || !active || value.length() >= maxLength || Character.isISOControl(character)) return false;
        // Text always goes to the end here, while Minecraft's EditBox inserts at the cursor and
        // replaces any selection.
        value += character;
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || event.key() != GLFW.GLFW_KEY_BACKSPACE || value.isEmpty()) return false;
        value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int y = getY() + (height - 8) / 2;
        if (!value.isEmpty()) graphics.drawString(font, value, getX() + 4, y, active ? textColor : textColorUneditable);
        else if (hint != null && !isFocused()) graphics.drawString(font, hint, getX() + 4, y, textColorUneditable);
    }
}
