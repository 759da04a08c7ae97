package com.example.astralskilltree.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;

/** A key mapping whose label is always the English key name. */
public final class AstralKeyMapping extends KeyMapping {
    public AstralKeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        super(name, type, keyCode, category);
    }

    @Override
    public Component getTranslatedKeyMessage() {
        return EnglishKeyLabel.of(this);
    }
}
