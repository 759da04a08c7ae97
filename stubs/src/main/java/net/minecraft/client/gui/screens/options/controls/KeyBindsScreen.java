// Stand-in for Minecraft's net.minecraft.client.gui.screens.options.controls.KeyBindsScreen, written for Astral Skill Tree.
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Lists each registered key mapping with its key; Escape goes back. */
public class KeyBindsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;

    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(Component.translatable("controls.keybinds.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawCenteredString(font, title, width / 2, 8, 0xFFFFFFFF);
        int y = 30;
        // Only lists the mappings, while Minecraft's screen binds a clicked entry to the next key
        // pressed.
        for (KeyMapping mapping : options.keyMappings) {
            graphics.drawString(font, Component.translatable(mapping.getName()), width / 2 - 160, y, 0xFFFFFFFF);
            graphics.drawString(font, mapping.getTranslatedKeyMessage(), width / 2 + 60, y, 0xFFFFFF55);
            y += 20;
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }
}
