// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType, written for Astral Skill Tree.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
