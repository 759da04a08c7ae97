/*
 * Builds the mod's styled chat components: a banner line, an indented tip line, and info, success
 * and error lines. The last three share a gold marker, a bold translated prefix and a grey
 * separator, and differ only in marker and body colour.
 */
package com.example.astralskilltree.common.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class AstralChat {
    public static Component banner() {
        return Component.literal("✦ ")
                .withStyle(ChatFormatting.GOLD)
                .append(Component.translatable("chat.astral_skill_tree.banner")
                        .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD))
                .append(Component.literal(" ✦").withStyle(ChatFormatting.GOLD));
    }
    public static Component tip(Component message) {
        return Component.literal("  ◆ ").withStyle(ChatFormatting.DARK_PURPLE)
                .append(message.copy().withStyle(ChatFormatting.AQUA));
    }
    public static Component info(Component message) { return tagged(message, ChatFormatting.LIGHT_PURPLE, "◇"); }
    public static Component success(Component message) { return tagged(message, ChatFormatting.GREEN, "◆"); }
    public static Component error(Component message) { return tagged(message, ChatFormatting.RED, "◆"); }
    /**
     * Success and error use the same filled marker, so only the body colour tells them apart.
     */
    private static MutableComponent tagged(Component message, ChatFormatting bodyColor, String marker) {
        return Component.literal(marker + " ").withStyle(ChatFormatting.GOLD)
                .append(Component.translatable("chat.astral_skill_tree.prefix").withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD))
                .append(Component.literal(" » ").withStyle(ChatFormatting.DARK_GRAY))
                .append(message.copy().withStyle(bodyColor));
    }
    private AstralChat() {}
}
