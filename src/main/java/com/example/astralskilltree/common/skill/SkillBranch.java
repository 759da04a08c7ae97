/*
 * Lists the twelve skill branches, each with an ARGB colour. It derives a lowercase id and a
 * translation key, and parses JSON text back into a branch.
 */
package com.example.astralskilltree.common.skill;

import com.google.gson.JsonParseException;

import java.util.Locale;

/** The twelve branches of the tree, in the order of {@code SkillRegistry.NAMED_SKILLS}. */
public enum SkillBranch {
    /**
     * Declaration order sets ordinal(), which indexes AstralUi's colourblind palettes.
     */
    STRENGTH(0xFFFF5A19),
    DEFENSE(0xFF62A8FF),
    SPEED(0xFF5DE7FF),
    SURVIVAL(0xFFF0B85A),
    MINING(0xFF69C8FF),
    NATURE(0xFF63D86A),
    ALCHEMY(0xFFC85CFF),
    MAGIC(0xFF8D55FF),
    SUMMONING(0xFF3DE9E3),
    DIMENSIONS(0xFFAE4CFF),
    TECHNOLOGY(0xFF4FE7FF),
    LEGENDARY(0xFFFFD45A);

    private final int color;

    SkillBranch(int color) {
        this.color = color;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** ARGB colour of the branch. */
    public int color() {
        return color;
    }

    public String translationKey() {
        return "branch.astral_skill_tree." + id();
    }

    /**
     * Case-insensitive on the id, so Magic gives MAGIC. A null matches no branch and ends in the
     * exception.
     */
    public static SkillBranch fromJson(String value) {
        for (SkillBranch branch : values()) {
            if (branch.id().equalsIgnoreCase(value)) return branch;
        }
        throw new JsonParseException("Unknown skill branch " + value);
    }
}
