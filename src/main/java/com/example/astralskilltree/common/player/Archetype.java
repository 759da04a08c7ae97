package com.example.astralskilltree.common.player;

import com.example.astralskilltree.common.skill.SkillBranch;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * A player's specialisation. Preferred branches cost one point less and stay open when
 * {@code allow_all_branches} is off; {@link #HYBRID} prefers none and is never restricted.
 */
public enum Archetype {
    HYBRID(),
    GUARDIAN(SkillBranch.STRENGTH, SkillBranch.DEFENSE, SkillBranch.SURVIVAL),
    SCOUT(SkillBranch.SPEED, SkillBranch.SURVIVAL, SkillBranch.DIMENSIONS),
    ALCHEMIST(SkillBranch.ALCHEMY, SkillBranch.NATURE),
    MAGE(SkillBranch.MAGIC, SkillBranch.DIMENSIONS),
    SUMMONER(SkillBranch.SUMMONING, SkillBranch.NATURE),
    ENGINEER(SkillBranch.TECHNOLOGY, SkillBranch.MINING);

    private final Set<SkillBranch> preferred;

    Archetype(SkillBranch... preferred) {
        this.preferred = preferred.length == 0 ? Set.of() : EnumSet.of(preferred[0], preferred);
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public boolean prefers(SkillBranch branch) {
        return preferred.contains(branch);
    }
}
