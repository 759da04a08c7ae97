// Stand-in for Minecraft's net.minecraft.advancements.AdvancementHolder, written for Astral Skill Tree.
package net.minecraft.advancements;

import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id, Advancement value) {
}
