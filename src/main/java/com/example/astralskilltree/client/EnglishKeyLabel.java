/*
 * Builds a fixed English label for a key binding, whatever the game language. The label is the
 * key's name, prefixed with the modifier's enum name and a plus sign when a modifier other than
 * NONE is set.
 */
package com.example.astralskilltree.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyModifier;
import org.lwjgl.glfw.GLFW;

public final class EnglishKeyLabel {
	private EnglishKeyLabel() {
	}

	public static Component of(KeyMapping mapping) {
		String key = name(mapping.getKey());
		KeyModifier modifier = mapping.getKeyModifier();
		if (modifier != null && modifier != KeyModifier.NONE) {
			key = modifier.name() + "+" + key;
		}
		return Component.literal(key);
	}

	private static String name(InputConstants.Key key) {
		int value = key.getValue();
		// Checked first, so an unbound mapping never reaches the mouse or keyboard rules.
		if (value == InputConstants.UNKNOWN.getValue()) return "UNBOUND";
		// Mouse buttons are numbered from 0, so button 0 shows as "MOUSE 1".
		if (key.getType() == InputConstants.Type.MOUSE) return "MOUSE " + (value + 1);
		if (key.getType() == InputConstants.Type.SCANCODE) return "SCAN " + value;
		// GLFW letter and digit codes equal their ASCII characters, so GLFW_KEY_A (65) becomes
		// "A".
		if (value >= GLFW.GLFW_KEY_A && value <= GLFW.GLFW_KEY_Z) return Character.toString((char) value);
		if (value >= GLFW.GLFW_KEY_0 && value <= GLFW.GLFW_KEY_9) return Character.toString((char) value);
		if (value >= GLFW.GLFW_KEY_F1 && value <= GLFW.GLFW_KEY_F25) {
			// For example, F5 gives GLFW_KEY_F5 - GLFW_KEY_F1 + 1 = 5, that is "F5".
			return "F" + (value - GLFW.GLFW_KEY_F1 + 1);
		}
		if (value >= GLFW.GLFW_KEY_KP_0 && value <= GLFW.GLFW_KEY_KP_9) {
			// Keypad digits get a "NUM" prefix so they differ from the top-row digits, for example
			// "NUM 7".
			return "NUM " + (value - GLFW.GLFW_KEY_KP_0);
		}

		return switch (value) {
			case GLFW.GLFW_KEY_SPACE -> "SPACE";
			case GLFW.GLFW_KEY_APOSTROPHE -> "'";
			case GLFW.GLFW_KEY_COMMA -> ",";
			case GLFW.GLFW_KEY_MINUS -> "-";
			case GLFW.GLFW_KEY_PERIOD -> ".";
			case GLFW.GLFW_KEY_SLASH -> "/";
			case GLFW.GLFW_KEY_SEMICOLON -> ";";
			case GLFW.GLFW_KEY_EQUAL -> "=";
			case GLFW.GLFW_KEY_LEFT_BRACKET -> "[";
			case GLFW.GLFW_KEY_BACKSLASH -> "\\";
			case GLFW.GLFW_KEY_RIGHT_BRACKET -> "]";
			case GLFW.GLFW_KEY_GRAVE_ACCENT -> "`";
			case GLFW.GLFW_KEY_ESCAPE -> "ESC";
			case GLFW.GLFW_KEY_ENTER -> "ENTER";
			case GLFW.GLFW_KEY_TAB -> "TAB";
			case GLFW.GLFW_KEY_BACKSPACE -> "BACKSPACE";
			case GLFW.GLFW_KEY_INSERT -> "INSERT";
			case GLFW.GLFW_KEY_DELETE -> "DELETE";
			case GLFW.GLFW_KEY_RIGHT -> "RIGHT";
			case GLFW.GLFW_KEY_LEFT -> "LEFT";
			case GLFW.GLFW_KEY_DOWN -> "DOWN";
			case GLFW.GLFW_KEY_UP -> "UP";
			case GLFW.GLFW_KEY_PAGE_UP -> "PAGE UP";
			case GLFW.GLFW_KEY_PAGE_DOWN -> "PAGE DOWN";
			case GLFW.GLFW_KEY_HOME -> "HOME";
			case GLFW.GLFW_KEY_END -> "END";
			case GLFW.GLFW_KEY_CAPS_LOCK -> "CAPS LOCK";
			case GLFW.GLFW_KEY_SCROLL_LOCK -> "SCROLL LOCK";
			case GLFW.GLFW_KEY_NUM_LOCK -> "NUM LOCK";
			case GLFW.GLFW_KEY_PRINT_SCREEN -> "PRINT SCREEN";
			case GLFW.GLFW_KEY_PAUSE -> "PAUSE";
			case GLFW.GLFW_KEY_KP_DECIMAL -> "NUM .";
			case GLFW.GLFW_KEY_KP_DIVIDE -> "NUM /";
			case GLFW.GLFW_KEY_KP_MULTIPLY -> "NUM *";
			case GLFW.GLFW_KEY_KP_SUBTRACT -> "NUM -";
			case GLFW.GLFW_KEY_KP_ADD -> "NUM +";
			case GLFW.GLFW_KEY_KP_ENTER -> "NUM ENTER";
			case GLFW.GLFW_KEY_KP_EQUAL -> "NUM =";
			case GLFW.GLFW_KEY_LEFT_SHIFT -> "LEFT SHIFT";
			case GLFW.GLFW_KEY_LEFT_CONTROL -> "LEFT CTRL";
			case GLFW.GLFW_KEY_LEFT_ALT -> "LEFT ALT";
			case GLFW.GLFW_KEY_LEFT_SUPER -> "LEFT SUPER";
			case GLFW.GLFW_KEY_RIGHT_SHIFT -> "RIGHT SHIFT";
			case GLFW.GLFW_KEY_RIGHT_CONTROL -> "RIGHT CTRL";
			case GLFW.GLFW_KEY_RIGHT_ALT -> "RIGHT ALT";
			case GLFW.GLFW_KEY_RIGHT_SUPER -> "RIGHT SUPER";
			case GLFW.GLFW_KEY_MENU -> "MENU";
			// Any keyboard key not listed falls back to its translation key name.
			default -> fallback(key.getName());
		};
	}

	// Turns a key name like "key.keyboard.world_1" into "WORLD 1".
	private static String fallback(String raw) {
		// Without a dot the whole string is used. Locale.ROOT keeps the upper-casing independent
		// of the system locale.
		int separator = raw.lastIndexOf('.');
		String value = separator >= 0 ? raw.substring(separator + 1) : raw;
		return value.replace('_', ' ').toUpperCase(Locale.ROOT);
	}
}
