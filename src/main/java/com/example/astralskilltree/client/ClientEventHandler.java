/*
 * Client-side input and session handling. Each client tick polls the mod's key mappings and turns
 * held state into press and release edges. These edges open the skill tree or loadout screen,
 * start and finish ability targeting per slot, and advance the ability page. Login arms a
 * countdown that prints a welcome sequence and sends the visual preferences to the server. Logout
 * resets every held flag and clears targeting, the page and the skill state, so no press or data
 * from the previous world carries over.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.chat.AstralChat;
import com.example.astralskilltree.common.skill.SkillDefinition;

import java.util.Arrays;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "astral_skill_tree", value = Dist.CLIENT)
public final class ClientEventHandler {
	/**
	 * Each held flag records whether its key was down on the previous tick, so an action fires
	 * only on the up-to-down edge and not on every tick the key stays held.
	 */
	private static boolean treeHeld;
	/**
	 * Sized from ABILITY_SLOTS so that index i always tracks the mapping at ABILITY_SLOTS[i].
	 */
	private static final boolean[] abilityHeld = new boolean[ModKeyMappings.ABILITY_SLOTS.length];
	private static boolean pageHeld;
	private static boolean loadoutHeld;
	/**
	 * -1 means no hints are pending. Login sets it to 40, it counts down only while a player and
	 * level exist, and the hints print as it reaches 0. It then stays at 0, so they never repeat
	 * within a session.
	 */
	private static int joinHintDelay = -1;

	private ClientEventHandler() {
	}

	@SubscribeEvent
	public static void clientTick(TickEvent.ClientTickEvent.Post event) {
		Minecraft minecraft = Minecraft.getInstance();

		// Welcome hints are shown once, a short delay after joining a world.
		if (joinHintDelay > 0 && minecraft.player != null && minecraft.level != null) {
			joinHintDelay--;

			// With the 40 set at login and 20 client ticks per second, the hints appear about two
			// seconds after the world is present.
			if (joinHintDelay == 0) {
				minecraft.player.displayClientMessage(AstralChat.banner(), false);
				minecraft.player.displayClientMessage(AstralChat.tip(Component.translatable(
						"chat.astral_skill_tree.welcome_tree", styledKey(ModKeyMappings.OPEN_SKILL_TREE))), false);
				minecraft.player.displayClientMessage(AstralChat.tip(Component.translatable(
						"chat.astral_skill_tree.welcome_abilities",
						styledKey(ModKeyMappings.ABILITY_SLOT_1), styledKey(ModKeyMappings.ABILITY_SLOT_2),
						styledKey(ModKeyMappings.ABILITY_SLOT_3), styledKey(ModKeyMappings.ABILITY_SLOT_4))), false);
				minecraft.player.displayClientMessage(AstralChat.tip(Component.translatable(
						"chat.astral_skill_tree.welcome_more",
						styledKey(ModKeyMappings.NEXT_ABILITY_PAGE), styledKey(ModKeyMappings.OPEN_ABILITY_LOADOUT))),
						false);
				minecraft.player.displayClientMessage(AstralChat.tip(Component.translatable(
						"chat.astral_skill_tree.welcome_aim")), false);
			}
		}

		boolean down = ModKeyMappings.OPEN_SKILL_TREE.isDown();
		// treeHeld is set only when the screen actually opens. If the key is held while another
		// screen blocks it, the tree opens as soon as that screen closes, provided the key is
		// still down.
		if (!down) treeHeld = false;

		if (down && !treeHeld
				&& minecraft.player != null && minecraft.level != null
				&& canOpenScreen(minecraft)) {
			treeHeld = true;
			// The current screen (null or the pause menu) is passed in, presumably as the screen
			// to return to.
			minecraft.setScreen(new SkillTreeScreen(minecraft.screen));
		}

		// Discard queued clicks; key state is tracked via isDown edges instead.
		while (ModKeyMappings.OPEN_SKILL_TREE.consumeClick()) {
		}

		handleAbilityKeys(minecraft);

		boolean loadoutDown = ModKeyMappings.OPEN_ABILITY_LOADOUT.isDown();
		if (loadoutDown && !loadoutHeld
				&& minecraft.player != null && minecraft.level != null
				&& canOpenScreen(minecraft)) {
			minecraft.setScreen(new AbilityLoadoutScreen(minecraft.screen));
		}
		// Unlike the tree key, this flag follows the key every tick. A press that was blocked by a
		// screen will not open the loadout later, even if the key is still held.
		loadoutHeld = loadoutDown;
		while (ModKeyMappings.OPEN_ABILITY_LOADOUT.consumeClick()) {
		}
		AbilityTargeting.tick(minecraft);
	}

	@SubscribeEvent
	public static void playerLoggedIn(ClientPlayerNetworkEvent.LoggingIn event) {
		joinHintDelay = 40;
		// Sends the locally configured cosmetic settings so the server has them from the start of
		// the session.
		ClientVisualPreferences.synchronize();
	}

	@SubscribeEvent
	public static void playerLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
		joinHintDelay = -1;
		treeHeld = false;
		pageHeld = false;
		loadoutHeld = false;
		// Clears the held flags so a key that was down at logout cannot count as held when the
		// next session starts.
		Arrays.fill(abilityHeld, false);
		AbilityTargeting.cancel();
		ClientAbilitySlots.resetPage();
		ClientSkillState.clear();
	}

	/**
	 * Opens the tree when requested from outside the key handling. It skips the request if the
	 * tree is already shown, so a second copy is never stacked, and it applies the same screen
	 * rule as the key path.
	 */
	public static void openFromServer() {
		Minecraft minecraft = Minecraft.getInstance();

		if (minecraft.player != null
				&& minecraft.level != null
				&& !(minecraft.screen instanceof SkillTreeScreen)
				&& canOpenScreen(minecraft)) {
			minecraft.setScreen(new SkillTreeScreen(minecraft.screen));
		}
	}

	private static boolean canOpenScreen(Minecraft minecraft) {
		// Screens open only over plain gameplay or the pause menu, so chat, inventories and other
		// screens are never replaced.
		return minecraft.screen == null || minecraft.screen instanceof PauseScreen;
	}

	private static void handleAbilityKeys(Minecraft minecraft) {
		// Stricter than canOpenScreen: even the pause menu blocks abilities and paging.
		boolean gameplayReady = minecraft.player != null && minecraft.level != null
				&& minecraft.screen == null;

		for (int slot = 0; slot < ModKeyMappings.ABILITY_SLOTS.length; slot++) {
			KeyMapping mapping = ModKeyMappings.ABILITY_SLOTS[slot];
			boolean down = mapping.isDown();

			// Pressing starts targeting, releasing confirms (or cancels if a screen opened).
			if (gameplayReady && down && !abilityHeld[slot]) {
				SkillDefinition definition =
						ClientAbilitySlots.definitionAt(slot, ClientSkillState.data());
				if (definition != null) {
					AbilityTargeting.begin(slot, definition);
				}
			}

			// Release acts only if the active targeting belongs to this slot, so letting go of
			// slot 0 never confirms slot 2's targeting. If a screen is now open, the targeting is
			// cancelled instead of confirmed.
			if (!down && abilityHeld[slot] && AbilityTargeting.slot() == slot) {
				if (gameplayReady) {
					AbilityTargeting.confirm();
				} else {
					AbilityTargeting.cancel();
				}
			}

			// Updated even when gameplay is not ready. A key pressed while a screen was open
			// therefore counts as already held and will not start targeting when the screen
			// closes.
			abilityHeld[slot] = down;
			while (mapping.consumeClick()) {
			}
		}

		boolean pageDown = ModKeyMappings.NEXT_ABILITY_PAGE.isDown();
		if (gameplayReady && pageDown && !pageHeld) {
			ClientAbilitySlots.nextPage(ClientSkillState.data());
		}
		pageHeld = pageDown;
		while (ModKeyMappings.NEXT_ABILITY_PAGE.consumeClick()) {
		}
	}

	private static Component styledKey(KeyMapping mapping) {
		// The copy carries the gold bold style, so the mapping's own message component is left
		// unstyled.
		return mapping.getTranslatedKeyMessage().copy()
				.withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
	}
}
