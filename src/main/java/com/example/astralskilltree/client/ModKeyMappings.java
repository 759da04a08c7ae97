/*
 * Declares the mod's key bindings with their default keys in one category, and registers all six
 * when Forge fires the key-mapping registration event. ABILITY_SLOTS fixes the slot order that the
 * tick handler indexes into.
 */
package com.example.astralskilltree.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "astral_skill_tree", value = Dist.CLIENT)
public final class ModKeyMappings {
	public static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
			Identifier.fromNamespaceAndPath("astral_skill_tree", "skills"));

	/**
	 * Defaults to K. Players can rebind it like the other mappings.
	 */
	public static final KeyMapping OPEN_SKILL_TREE = new AstralKeyMapping(
			"key.astral_skill_tree.open", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, CATEGORY);

	public static final KeyMapping ABILITY_SLOT_1 = ability(
			"key.astral_skill_tree.ability_slot_1", GLFW.GLFW_KEY_Z);
	public static final KeyMapping ABILITY_SLOT_2 = ability(
			"key.astral_skill_tree.ability_slot_2", GLFW.GLFW_KEY_X);
	public static final KeyMapping ABILITY_SLOT_3 = ability(
			"key.astral_skill_tree.ability_slot_3", GLFW.GLFW_KEY_C);
	public static final KeyMapping ABILITY_SLOT_4 = ability(
			"key.astral_skill_tree.ability_slot_4", GLFW.GLFW_KEY_V);
	/**
	 * The page and loadout keys also go through ability(), which only sets KEYSYM input and the
	 * shared category.
	 */
	public static final KeyMapping NEXT_ABILITY_PAGE = ability(
			"key.astral_skill_tree.next_ability_page", GLFW.GLFW_KEY_G);
	public static final KeyMapping OPEN_ABILITY_LOADOUT = ability(
			"key.astral_skill_tree.open_ability_loadout", GLFW.GLFW_KEY_B);

	/**
	 * Array position is the slot index (0 to 3). The array is declared after the four slot fields,
	 * so static initialisation has already filled them and it holds no nulls.
	 */
	public static final KeyMapping[] ABILITY_SLOTS = {
			ABILITY_SLOT_1, ABILITY_SLOT_2, ABILITY_SLOT_3, ABILITY_SLOT_4
	};

	private ModKeyMappings() {
	}

	@SubscribeEvent
	public static void register(RegisterKeyMappingsEvent event) {
		event.register(OPEN_SKILL_TREE);
		// Registers each of the four slot mappings through the array, so a slot added to
		// ABILITY_SLOTS is registered with no further change here.
		for (KeyMapping mapping : ABILITY_SLOTS) event.register(mapping);
		event.register(NEXT_ABILITY_PAGE);
		event.register(OPEN_ABILITY_LOADOUT);
	}

	private static KeyMapping ability(String translationKey, int key) {
		return new AstralKeyMapping(translationKey, InputConstants.Type.KEYSYM, key, CATEGORY);
	}
}
