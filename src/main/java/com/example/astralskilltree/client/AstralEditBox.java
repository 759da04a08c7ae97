/*
 * Draws an EditBox on a rounded, shadowed panel in place of the vanilla border; the border color
 * shows focus first, then hover.
 */
package com.example.astralskilltree.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public final class AstralEditBox extends EditBox {
    public AstralEditBox(Font font, int x, int y, int width, int height, Component narration) {
        super(font, x, y, width, height, narration);
        // The vanilla border is turned off so only the custom panel shows; super still draws the
        // text on top.
        setBordered(false);
        setTextColor(0xFFE9EDFF);
        setTextColorUneditable(0xFF7E879D);
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int border = isFocused() ? 0xFF947DFF : isHovered() ? 0xFF61739B : 0xFF35425F;
        AstralUi.fillRounded(graphics, getX() + 1, getY() + 2, getWidth(), getHeight(), 7, 0x66000000);
        AstralUi.roundedBorder(graphics, getX(), getY(), getWidth(), getHeight(), 7, border, 0xED0B1020);
        super.renderWidget(graphics, mouseX, mouseY, partialTick);
    }
}
