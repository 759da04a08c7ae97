// Stand-in for Minecraft's net.minecraft.network.chat.Component, written for Astral Skill Tree.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** Text looked up by key in the selected language; {@code %s} and {@code %1$s} take the arguments. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The plain text, with translations resolved and arguments filled in. */
    String getString();

    MutableComponent copy();
}
