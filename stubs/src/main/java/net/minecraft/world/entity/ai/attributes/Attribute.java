// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute, written for Astral Skill Tree.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String descriptionId, double defaultValue) {
}
