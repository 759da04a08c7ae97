// Stand-in for Minecraft's net.minecraft.client.KeyMapping, written for Astral Skill Tree.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraftforge.client.settings.KeyModifier;

/** A named action bound to a key, with the down state and the clicks the input handler sets. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        ALL.add(this);
    }

    /** Presses or releases every mapping bound to the key; a press counts as a click. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL) {
            if (!mapping.key.equals(key)) continue;
            if (down && !mapping.down) mapping.clickCount++;
            mapping.down = down;
        }
    }

    public boolean isDown() {
        return down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public KeyModifier getKeyModifier() {
        return KeyModifier.NONE;
    }

    public Component getTranslatedKeyMessage() {
        return Component.translatable(key.getName());
    }
}
