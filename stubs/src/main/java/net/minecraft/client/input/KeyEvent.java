// Stand-in for Minecraft's net.minecraft.client.input.KeyEvent, written for Astral Skill Tree.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
