// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent, written for Astral Skill Tree.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    /** Colours and formats are not drawn here, so the style is not kept. */
    public MutableComponent withStyle(ChatFormatting... styles) {
        return this;
    }

    /**
     * The colour is dropped here too, while Minecraft's sets it on the component's style.
     */
    public MutableComponent withColor(int color) {
        return this;
    }

    @Override
    public MutableComponent copy() {
        Object[] copiedArgs = args.clone();
        for (int i = 0; i < copiedArgs.length; i++) {
            if (copiedArgs[i] instanceof Component component) {
                copiedArgs[i] = component.copy();
            }
        }
        MutableComponent copy = new MutableComponent(literal, key, copiedArgs);
        siblings.forEach(sibling -> copy.siblings.add(sibling.copy()));
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(key == null ? literal : translate());
        siblings.forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }

    /** Fills the language's format for the key; a placeholder without a matching argument is kept as written. */
    private String translate() {
        String format = Language.getInstance().getOrDefault(key);
        Matcher matcher = PLACEHOLDER.matcher(format);
        StringBuilder text = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = matcher.group();
            if (replacement.equals("%%")) {
                replacement = "%";
            } else if (matcher.group(2).equals("s")) {
                int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
                if (index >= 0 && index < args.length) {
                    replacement = args[index] instanceof Component component ? component.getString() : String.valueOf(args[index]);
                }
            }
            matcher.appendReplacement(text, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(text);
        return text.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
