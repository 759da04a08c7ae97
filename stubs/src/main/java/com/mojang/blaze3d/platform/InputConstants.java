// Stand-in for Mojang's com.mojang.blaze3d.platform.InputConstants, written for Astral Skill Tree.
package com.mojang.blaze3d.platform;

import java.util.Locale;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_UNKNOWN);

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    /** A keyboard key or mouse button; its name is a translation key such as {@code key.keyboard.k}. */
    public record Key(Type type, int value) {
        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            if (type == Type.MOUSE) return "key.mouse." + (value + 1);
            if (value >= GLFW.GLFW_KEY_A && value <= GLFW.GLFW_KEY_Z || value >= GLFW.GLFW_KEY_0 && value <= GLFW.GLFW_KEY_9) {
                return "key.keyboard." + Character.toString((char) value).toLowerCase(Locale.ROOT);
            }
            return value == GLFW.GLFW_KEY_UNKNOWN ? "key.keyboard.unknown" : "key.keyboard." + value;
        }
    }

    private InputConstants() {
    }
}
