// Stand-in for Minecraft's net.minecraft.advancements.Advancement, written for Astral Skill Tree.
package net.minecraft.advancements;

import java.util.Set;

import net.minecraft.network.chat.Component;

/** Title, frame ("task", "goal" or "challenge"), whether chat announces it, and criterion names. */
public record Advancement(Component title, String frame, boolean announceToChat, Set<String> criteria) {
}
