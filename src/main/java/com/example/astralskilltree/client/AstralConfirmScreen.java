/*
 * Shows a yes/no dialog over a parent screen. Yes runs the callback and then returns to the
 * parent, while No and closing return to the parent without running it. The game is not paused
 * while it is open.
 */
package com.example.astralskilltree.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AstralConfirmScreen extends Screen {
    private final Screen parent;
    private final Runnable confirmed;
    private final Component message;

    public AstralConfirmScreen(Screen parent, Component title, Component message, Runnable confirmed) {
        super(title);
        this.parent = parent;
        this.message = message;
        this.confirmed = confirmed;
    }

    @Override
    protected void init() {
        // The modal is at most 420 wide with an 18-pixel margin on each side; the two buttons
        // split the width minus 54, which is an 18-pixel gap at the left, between them and at the
        // right.
        int modalWidth = Math.min(420, width - 36);
        int x = (width - modalWidth) / 2;
        // Buttons start 34 below the screen middle, inside the 150-tall panel that render centers,
        // and they end 60 below it.
        int y = height / 2 + 34;
        addRenderableWidget(new AstralButton(x + 18, y, (modalWidth - 54) / 2, 26, Component.translatable("gui.no"), button -> onClose(), AstralButton.Tone.GHOST));
        addRenderableWidget(new AstralButton(x + 36 + (modalWidth - 54) / 2, y, (modalWidth - 54) / 2, 26, Component.translatable("gui.yes"), button -> {
            // The callback runs before the screen switches back to the parent.
            confirmed.run();
            minecraft.setScreen(parent);
        }, AstralButton.Tone.DANGER));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, width, height, 0xF0050813, 0xF2170B2B);
        // Uses the same width formula as init, so the panel and buttons line up.
        int modalWidth = Math.min(420, width - 36);
        int modalHeight = 150;
        int x = (width - modalWidth) / 2;
        int y = (height - modalHeight) / 2;
        AstralUi.fillRounded(graphics, x - 5, y - 5, modalWidth + 10, modalHeight + 10, 13, 0x367D65DD);
        AstralUi.roundedBorder(graphics, x, y, modalWidth, modalHeight, 11, 0xFF7D65DD, 0xF20C1120);
        graphics.drawCenteredString(font, Component.literal("✦").append(title).append("✦"), width / 2, y + 22, 0xFFFFD36A);
        graphics.drawCenteredString(font, message, width / 2, y + 54, 0xFFD3D9EC);
        graphics.fill(x + 22, y + 78, x + modalWidth - 22, y + 79, 0x503E4B6E);
        // Called last so the buttons are drawn over the panel.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }

    @Override
    public boolean isPauseScreen() { return false; }
}
