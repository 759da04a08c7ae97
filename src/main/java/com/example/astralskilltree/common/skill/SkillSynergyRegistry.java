/*
 * Defines fixed pairs of skills that form a synergy when a player holds both, and finds the pairs
 * a given skill belongs to. Each pair is built from two paths in the astral_skill_tree namespace,
 * and trigger confirms the pair is active before recording the event in the player's data.
 */
package com.example.astralskilltree.common.skill;

import com.example.astralskilltree.common.player.PlayerSkillData;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class SkillSynergyRegistry {
    /**
     * first and second are the two member skill ids, and id also forms the translation keys.
     */
    public record Synergy(String id, Identifier first, Identifier second) {
        public String nameKey() {
            return "synergy.astral_skill_tree." + id + ".name";
        }

        public String descriptionKey() {
            return "synergy.astral_skill_tree." + id + ".description";
        }

        /**
         * Returns second only when given first; any other id, member or not, gets first.
         */
        public Identifier other(Identifier skillId) {
            return first.equals(skillId) ? second : first;
        }
    }

    public static final Synergy BLINK_AFTERIMAGE = synergy("blink_afterimage", "blink", "afterimage");
    public static final Synergy COLOSSAL_SHOCKWAVE = synergy("colossal_shockwave", "shockwave", "colossus");
    public static final Synergy SANCTUARY_ROOT = synergy("sanctuary_root", "world_root", "nature_shield");
    public static final Synergy FORKED_ECHO = synergy("forked_echo", "arcane_bolt", "spell_echo");
    public static final Synergy VOID_ANCHOR = synergy("void_anchor", "void_survivor", "rift_traveler");

    /**
     * Fixed list scanned by related, so a new synergy constant is found only once it is added
     * here.
     */
    public static final List<Synergy> ALL = List.of(
        BLINK_AFTERIMAGE,
        COLOSSAL_SHOCKWAVE,
        SANCTUARY_ROOT,
        FORKED_ECHO,
        VOID_ANCHOR
    );

    public static boolean active(PlayerSkillData data, Synergy synergy) {
        return data.hasSkill(synergy.first()) && data.hasSkill(synergy.second());
    }

    /**
     * Matches either member, so a skill in several pairs gets all of them in the order of ALL; an
     * unrelated id gives an empty list.
     */
    public static List<Synergy> related(Identifier skillId) {
        return ALL.stream()
            .filter(synergy -> synergy.first().equals(skillId) || synergy.second().equals(skillId))
            .toList();
    }

    public static void trigger(ServerPlayer player, PlayerSkillData data, Synergy synergy) {
        // Null arguments and inactive pairs return without recording anything.
        if (player == null || data == null || synergy == null || !active(data, synergy)) {
            return;
        }
        data.recordSynergyTrigger(synergy.id());
    }

    private static Synergy synergy(String id, String first, String second) {
        return new Synergy(id, skill(first), skill(second));
    }

    private static Identifier skill(String path) {
        return Identifier.fromNamespaceAndPath("astral_skill_tree", path);
    }

    private SkillSynergyRegistry() {
    }
}
