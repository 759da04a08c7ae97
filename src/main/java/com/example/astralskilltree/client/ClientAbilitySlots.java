/*
 * Tracks which page of four ability slots the client shows and casts abilities from those slots.
 * Visible slots map onto loadout indices through the current page number. Pages are counted from
 * the highest occupied index. The page is static, shared state and is re-clamped whenever
 * currentPage reads it. A cast sends an ActivateSkillPacket, shows an action-bar message and
 * records the skill and time so the HUD can briefly flash it.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillRegistry;
import com.example.astralskilltree.network.ActivateSkillPacket;
import com.example.astralskilltree.network.NetworkHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraftforge.network.PacketDistributor;

public final class ClientAbilitySlots {
	public static final int PAGE_SIZE = 4;
	/**
	 * Zero-based page index shared by every caller. It is clamped on read instead of when the
	 * loadout changes.
	 */
	private static int page = 0;
	private static Identifier lastActivated;
	private static long lastActivatedAt;
	
	public static List<SkillDefinition> currentPage(PlayerSkillData data) {
		// Pulls the page back if the loadout has shrunk since it was set.
		page = Math.min(page, pageCount(data) - 1);
		List<SkillDefinition> result = new ArrayList<>(PAGE_SIZE);
		int base = page * PAGE_SIZE;
		// Slot numbers on a page map to loadout indices. For example, page 1 slot 2 reads ability
		// index 6.
		for (int slot = 0; slot < PAGE_SIZE; slot++) result.add(SkillRegistry.get(data.abilityAt(base + slot)));
		return result;
	}
	
	public static int page() { return page; }
	public static int pageCount(PlayerSkillData data) {
		// With no entries the highest index is −1, and −1 / 4 truncates to 0, giving 1 page. Keys
		// {0, 5} give 5 / 4 + 1 = 2 pages.
		int highest = data.abilityLoadout().keySet().stream().mapToInt(Integer::intValue).max().orElse(-1);
		return Math.max(1, highest / PAGE_SIZE + 1);
	}
	
	public static void activate(int slot, PlayerSkillData data) {
		List<SkillDefinition> visible = currentPage(data);
		if (slot < 0 || slot >= visible.size()) return;
		activate(slot, visible.get(slot));
	}
	
	public static SkillDefinition definitionAt(int slot, PlayerSkillData data) {
		List<SkillDefinition> visible = currentPage(data);
		return slot >= 0 && slot < visible.size() ? visible.get(slot) : null;
	}
	
	public static void activate(int slot, SkillDefinition definition) {
		// A null definition is ignored. The slot must also have a key mapping, because its key
		// label appears in the message.
		if (definition == null || slot < 0 || slot >= ModKeyMappings.ABILITY_SLOTS.length) return;
		lastActivated = definition.id();
		lastActivatedAt = System.currentTimeMillis();
		NetworkHandler.CHANNEL.send(new ActivateSkillPacket(definition.id()), PacketDistributor.SERVER.noArg());
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player != null) {
			minecraft.player.displayClientMessage(Component.translatable("message.astral_skill_tree.quick_cast", ModKeyMappings.ABILITY_SLOTS[slot].getTranslatedKeyMessage(), Component.translatable(definition.nameKey())), true);
		}
	}
	
	public static void nextPage(PlayerSkillData data) {
		AbilityTargeting.cancel();
		int count = pageCount(data);
		// Wraps from the last page back to page 0.
		page = (page + 1) % count;
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player != null) minecraft.player.displayClientMessage(Component.translatable("message.astral_skill_tree.ability_page", page + 1, count), true);
	}
	
	public static void resetPage() { page = 0; AbilityTargeting.cancel(); }
	/**
	 * Clamps the requested page into 0 to pageCount − 1, so out-of-range input lands on the
	 * nearest valid page.
	 */
	public static void setPage(int newPage, PlayerSkillData data) { page = Math.max(0, Math.min(newPage, pageCount(data) - 1)); }
	// True for half a second after the given ability was cast from a slot
	public static boolean isActivationFlashing(Identifier id) { return id != null && id.equals(lastActivated) && System.currentTimeMillis() - lastActivatedAt < 500L; }
	private ClientAbilitySlots() {}
}
