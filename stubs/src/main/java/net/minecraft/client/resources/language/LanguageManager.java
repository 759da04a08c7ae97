// Stand-in for Minecraft's net.minecraft.client.resources.language.LanguageManager, written for Astral Skill Tree.
package net.minecraft.client.resources.language;

/** The language chosen in the options; it takes effect when the resources reload. */
public class LanguageManager {
    private String selected;

    public LanguageManager(String selected) {
        this.selected = selected;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String code) {
        selected = code;
    }
}
