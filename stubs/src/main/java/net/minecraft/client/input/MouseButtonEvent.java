// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonEvent, written for Astral Skill Tree.
package net.minecraft.client.input;

/** A mouse button at GUI coordinates; 0 is the left button, 1 the right, 2 the middle. */
public record MouseButtonEvent(double x, double y, int button) {
}
