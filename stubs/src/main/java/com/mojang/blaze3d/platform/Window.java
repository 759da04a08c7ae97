// Stand-in for Mojang's com.mojang.blaze3d.platform.Window (no window: a fixed GUI size), written for Astral Skill Tree.
package com.mojang.blaze3d.platform;

public record Window(int width, int height) {
    public int getGuiScaledWidth() {
        return width;
    }

    public int getGuiScaledHeight() {
        return height;
    }
}
