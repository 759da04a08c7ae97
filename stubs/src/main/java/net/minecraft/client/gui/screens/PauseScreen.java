// Stand-in for Minecraft's net.minecraft.client.gui.screens.PauseScreen (the game menu), written for Astral Skill Tree.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen() {
        super(Component.translatable("menu.game"));
    }
}
