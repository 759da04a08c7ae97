/*
 * Turns a skill's effect definition into translatable text lines for client screens. describe
 * treats the player's current rank as at least 1 and passes it to describeAtRank. describeAtRank
 * picks one main line by effect type. Only when the cooldown is positive does it then append an
 * optional active-ability line, a form line for transformation or ascension skills, a soul-cost
 * line and the scaled cooldown. rankSummary packs per-rank amount, damage, radius and duration
 * into one component. Every line uses the "effect.astral_skill_tree." key prefix and the percent
 * and number helpers.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillManager;
import com.example.astralskilltree.common.skill.SkillNodeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

public final class SkillEffectFormatter {
    public static List<Component> describe(SkillDefinition skill, PlayerSkillData data) {
        // An unlearned skill (rank 0) is shown as rank 1, so the player previews what the first
        // rank gives.
        return describeAtRank(skill, Math.max(1, data.rank(skill.id())));
    }

    public static List<Component> describeAtRank(SkillDefinition skill, int rank) {
        SkillDefinition.SkillEffect effect = skill.effect();
        // Clamped again because callers can pass any rank directly, and rank 0 or below would zero
        // out rank-scaled values such as damage.
        rank = Math.max(1, rank);
        // "amount" defaults to 0.0 when the effect lacks it, so percent-based lines then read
        // "0%".
        double amount = effect.value("amount", 0.0);
        String type = effect.type();
        List<Component> lines = new ArrayList<>(3);
        switch (type) {
            case "melee_damage" -> lines.add(effect("damage_combo", percent(amount)));
            case "astral_power" -> lines.add(effect("astral_power", percent(amount)));
            // The second value is 45% of the first: an amount of 0.2 prints "20%" and "9%".
            case "colossus" -> lines.add(effect("colossus", percent(amount), percent(amount * 0.45)));
            case "max_health" -> lines.add(effect("health_guard", percent(amount)));
            case "dragon_heart" -> lines.add(effect("dragon_heart", percent(amount)));
            case "movement_speed", "sprint_momentum" ->
                lines.add(effect("speed_wind", percent(amount)));
            case "kill_haste" -> lines.add(effect("blood_momentum"));
            case "mining_speed" -> lines.add(effect("mining_resonance", percent(amount)));
            case "executioner" -> lines.add(effect("executioner"));
            case "physical_resistance" -> lines.add(effect("physical_resistance"));
            case "fall_resistance" -> lines.add(effect("fall_resistance"));
            case "nether_adaptation" -> lines.add(effect("fire_resistance"));
            case "blast_protection" -> lines.add(effect("blast_resistance"));
            case "nature_shield" -> lines.add(effect("forest_resistance"));
            case "reactive_armor" ->
                lines.add(effect("reactive_armor", number((3.0 + 2.0 * rank) / 2.0)));
            case "last_stand" ->
                lines.add(effect("last_stand", Math.min(3, rank + 1)));
            case "thorns" -> lines.add(effect("thorns"));
            case "cheat_death" -> lines.add(effect("cheat_death"));
            case "campfire_regeneration" ->
                lines.add(effect("campfire", number(0.25 * rank)));
            case "deep_mining" -> lines.add(effect("deep_mining"));
            case "depth_mastery" -> lines.add(effect("depth_mastery"));
            case "forager" -> lines.add(effect("forager"));
            case "green_hand" -> lines.add(effect("green_hand"));
            case "beast_friend" -> lines.add(effect("beast_friend"));
            case "harvest_chain" -> lines.add(effect("harvest_chain"));
            case "nomad" -> lines.add(effect("nomad"));
            case "death_compass" -> lines.add(effect("death_compass"));
            case "emergency_crafting" -> lines.add(effect("portable_workshop"));
            case "brewing_duration" -> lines.add(effect("brewing_duration"));
            case "toxicologist" -> lines.add(effect("toxicologist"));
            case "emergency_potion" -> lines.add(effect("emergency_potion"));
            case "transmutation" -> lines.add(effect("transmutation"));
            case "ingredient_refund" -> lines.add(effect("ingredient_refund"));
            case "potion_mastery" -> lines.add(effect("potion_mastery"));
            // The same effect type reads differently by branch: the "nature" branch gets
            // nature_network, and every other branch gets survival_rhythm.
            case "regeneration" -> lines.add(effect(skill.branch().id().equals("nature")
                    ? "nature_network" : "survival_rhythm"));
            case "soul_collector" -> lines.add(effect("soul_collector"));
            // Only the skill whose id path is exactly arcane_reservoir gets the mana_capacity
            // text; other skills of this type show mana_network.
            case "mana_capacity" -> lines.add(effect(skill.id().getPath().equals("arcane_reservoir")
                    ? "mana_capacity" : "mana_network"));
            case "spell_echo" -> lines.add(effect("spell_echo"));
            case "wisp_companion" -> lines.add(effect("wisp_companion"));
            case "bone_servant" -> lines.add(effect("bone_servant"));
            case "shared_pain" -> lines.add(effect("shared_pain"));
            case "army_of_one" -> lines.add(effect("army_of_one"));
            case "summon_mastery" -> lines.add(effect("summon_mastery"));
            case "end_walker" -> lines.add(effect("end_walker"));
            case "dimensional_anchor" -> lines.add(effect("dimensional_anchor"));
            case "dimensional_resistance" -> lines.add(effect("dimensional_resistance"));
            case "auto_smelt" -> lines.add(effect("auto_smelt"));
            case "item_compression" -> lines.add(effect("item_compression"));
            case "tactical_hud" -> lines.add(effect("tactical_hud"));
            case "portable_workshop" -> lines.add(effect("portable_workshop"));
            case "void_survivor" -> lines.add(effect("void_survivor"));
            case "inventory_magnet" -> {
                // One effect type covers three cases. The skill with id path inventory_magnet
                // shows a radius of 3.5 + rank (4.5 at rank 1). Others with a cooldown get the
                // active line, and the rest get the technology network line.
                if (skill.id().getPath().equals("inventory_magnet"))
                    lines.add(effect("magnet_passive", number(3.5 + rank)));
                else if (effect.cooldownTicks() > 0)
                    lines.add(effect("magnet_active"));
                else lines.add(effect("technology_network"));
            }
            case "dash", "afterimage" -> lines.add(effect("dash"));
            case "phase_step" -> lines.add(effect("phase_step"));
            case "blink" -> lines.add(effect("teleport", number(7.0 + rank)));
            case "portal_memory" -> lines.add(effect("portal_memory"));
            // A fixed distance that does not scale with rank, unlike blink above, which shows 7 +
            // rank (8 at rank 1).
            case "rift_travel" -> lines.add(effect("teleport", "12"));
            // Damage scales linearly with rank, and radius adds one per rank. With the defaults of
            // 6 and 4, rank 2 shows 12 damage over radius 6.
            case "shockwave", "reality_fracture" -> lines.add(effect("area_damage",
                    number(effect.value("damage", 6.0) * rank),
                    number(effect.value("radius", 4.0) + rank)));
            // Uses the same scaling as area damage, plus a third value of 2 per rank.
            case "world_root" -> lines.add(effect("world_root",
                    number(effect.value("damage", 6.0) * rank),
                    number(effect.value("radius", 4.0) + rank), number(2.0 * rank)));
            case "arcane_bolt" -> lines.add(effect("arcane_bolt",
                    number(effect.value("damage", 7.0) * rank)));
            case "vein_sense", "ore_echo" -> lines.add(effect("ore_scan"));
            case "time_fracture" -> lines.add(effect("time_fracture"));
            // The duration is in ticks and is divided by 20 to give seconds, so the default of 200
            // ticks prints "10".
            case "ascension" -> lines.add(effect("ascension",
                    number(effect.value("duration", 200.0) / 20.0)));
            case "world_shaper" -> lines.add(effect("world_shaper"));
            default -> {
                // Unlisted types that contain "_mechanic_" get a generic line showing the rank;
                // anything else falls back to the unsupported line.
                if (type.contains("_mechanic_"))
                    lines.add(effect("unique_mechanic", rank));
                else lines.add(effect("unsupported"));
            }
        }
        // Supplement lines are added only for skills with a positive cooldown; any other skill
        // ends with just its main line.
        if (effect.cooldownTicks() > 0) {
            Component active = activeSupplement(skill);
            if (active != null) lines.add(active);
            // When the effect gives no duration, the form duration defaults to 200 ticks for
            // ascension and 180 for other transformations, so it shows 10 or 9 seconds.
            if (skill.type() == SkillNodeType.TRANSFORMATION || effect.type().equals("ascension"))
                lines.add(effect("cosmetic_form",
                        Component.translatable(skill.branch().translationKey()),
                        number(effect.value("duration", effect.type().equals("ascension") ? 200.0 : 180.0) / 20.0)));
            // Shown only when positive, so abilities that cost no souls omit this line.
            int soulCost = SkillManager.soulCost(skill);
            if (soulCost > 0)
                lines.add(effect("soul_cost", soulCost));
            // Cooldown ticks are scaled by the client-side multiplier before being converted to
            // seconds: 400 ticks with a multiplier of 0.5 shows "10".
            lines.add(effect("cooldown", number(effect.cooldownTicks() * ClientSkillState.cooldownMultiplier() / 20.0)));
        }
        return lines;
    }

    /**
     * Unlike describeAtRank, this does not clamp rank for amount and damage, so rank 0 yields 0%
     * and 0. Radius adds one per rank beyond the first, and duration uses at least rank 1: radius
     * 4 at rank 3 gives 6, and duration 100 at rank 2 gives "10". Missing keys count as 0.
     */
    public static Component rankSummary(SkillDefinition skill, int rank) {
        SkillDefinition.SkillEffect effect = skill.effect();
        double amount = effect.value("amount", 0.0) * rank;
        double damage = effect.value("damage", 0.0) * rank;
        double radius = effect.value("radius", 0.0) + Math.max(0, rank - 1);
        double duration = effect.value("duration", 0.0) * Math.max(1, rank) / 20.0;
        return Component.translatable("screen.astral_skill_tree.rank_values",
                rank, percent(amount), number(damage), number(radius), number(duration));
    }

    /**
     * Returns null for types that have no extra active line, and the caller skips null. It is
     * consulted only when the cooldown is positive.
     */
    private static Component activeSupplement(SkillDefinition skill) {
        return switch (skill.effect().type()) {
            case "melee_damage" -> effect("active_strength");
            case "max_health" -> effect("active_defense");
            case "movement_speed" -> effect("active_speed");
            case "regeneration" -> effect(skill.branch().id().equals("nature")
                    ? "active_nature" : "active_survival");
            case "mining_speed" -> effect("active_mining");
            case "potion_mastery" -> effect("active_alchemy");
            case "mana_capacity" -> effect("active_magic");
            case "summon_mastery" -> effect("active_summoning");
            case "dimensional_resistance" -> effect("active_dimensions");
            case "astral_power" -> effect("active_legendary");
            default -> null;
        };
    }

    /**
     * The varargs become translation arguments, so formatted strings, ints and nested components
     * can all be passed.
     */
    private static Component effect(String suffix, Object... arguments) {
        return Component.translatable("effect.astral_skill_tree." + suffix, arguments);
    }

    /**
     * Converts a fraction to a percent string: 0.15 gives "15%" and 0.125 gives "12.5%".
     */
    private static String percent(double value) {
        return number(value * 100.0) + "%";
    }

    private static String number(double value) {
        // Values within 0.001 of a whole number print with no decimals (3.0004 gives "3"). Others
        // get one decimal under Locale.ROOT, so the separator is a dot in every client language.
        if (Math.abs(value - Math.rint(value)) < 0.001)
            return Long.toString(Math.round(value));
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private SkillEffectFormatter() {}
}
