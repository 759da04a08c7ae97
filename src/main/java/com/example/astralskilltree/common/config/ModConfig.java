/*
 * Builds the server rules spec in three sections, skills, progress and effects. Static push and
 * pop blocks sit between the field initialisers, and textual order decides which section holds
 * each value. SPEC is built last so it holds all of them.
 */
package com.example.astralskilltree.common.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** Server rules, kept in {@code astral_skill_tree-common.toml}. */
public final class ModConfig {
    public enum PvpMode { FULL, REDUCED, DISABLED }

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    static {
        // Runs before ALLOW_ALL_BRANCHES, so the first seven values sit under skills.
        BUILDER.comment("Skill rules").push("skills");
    }

    public static final ForgeConfigSpec.BooleanValue ALLOW_ALL_BRANCHES = BUILDER
            .comment("When false, archetypes other than hybrid may only learn their preferred branches.")
            .define("allow_all_branches", true);
    /**
     * Between 1 and 10; with the default, a skill stops at rank 5.
     */
    public static final ForgeConfigSpec.IntValue MAX_SKILL_RANK = BUILDER
            .comment("Highest rank any skill can reach on this server.")
            .defineInRange("max_skill_rank", 5, 1, 10);
    public static final ForgeConfigSpec.BooleanValue REQUIRE_ADVANCEMENTS = BUILDER
            .comment("Whether skills that name an advancement require it.")
            .define("require_advancements", true);
    /**
     * Between 0 and 1,000,000; at 0 a reset keeps no points back.
     */
    public static final ForgeConfigSpec.IntValue RESET_COST = BUILDER
            .comment("Skill points kept back when a player resets all skills.")
            .defineInRange("reset_cost", 5, 0, 1_000_000);
    /**
     * The lower bound 0.05 means a cooldown of 100 can shrink to 5 at the least, never to zero.
     */
    public static final ForgeConfigSpec.DoubleValue COOLDOWN_MULTIPLIER = BUILDER
            .comment("Multiplier applied to every ability cooldown.")
            .defineInRange("cooldown_multiplier", 1.0D, 0.05D, 10.0D);
    public static final ForgeConfigSpec.DoubleValue ABILITY_POWER_MULTIPLIER = BUILDER
            .comment("Multiplier applied to the power of every ability.")
            .defineInRange("ability_power_multiplier", 1.0D, 0.1D, 10.0D);
    public static final ForgeConfigSpec.EnumValue<PvpMode> PVP_MODE = BUILDER
            .comment("How skills act between players: FULL, REDUCED (half) or DISABLED.")
            .defineEnum("pvp_mode", PvpMode.FULL);

    static {
        // Ends skills and opens progress for the next five values.
        BUILDER.pop().comment("Skill points").push("progress");
    }

    /**
     * 0 is allowed and turns earning off entirely; at 2.0, 50 earned becomes 100.
     */
    public static final ForgeConfigSpec.DoubleValue POINT_GAIN_RATE = BUILDER
            .comment("Multiplier applied to all skill experience earned in play.")
            .defineInRange("point_gain_rate", 1.0D, 0.0D, 100.0D);
    /**
     * The minimum of 1 means a point never costs zero experience.
     */
    public static final ForgeConfigSpec.IntValue SKILL_EXPERIENCE_PER_POINT = BUILDER
            .comment("Skill experience required per skill point.")
            .defineInRange("skill_experience_per_point", 100, 1, 1_000_000);
    public static final ForgeConfigSpec.BooleanValue KEEP_ON_DEATH = BUILDER
            .comment("Whether players keep their skills when they die.")
            .define("keep_on_death", true);
    public static final ForgeConfigSpec.BooleanValue KEEP_ON_DIMENSION_CHANGE = BUILDER
            .comment("Whether an active transformation survives a change of dimension.")
            .define("keep_on_dimension_change", true);
    public static final ForgeConfigSpec.BooleanValue ALLOW_ADMIN_RESET = BUILDER
            .comment("Whether operators may reset a player's skills with /astral skills reset.")
            .define("allow_admin_reset", true);

    static {
        // Ends progress and opens effects for the last two values.
        BUILDER.pop().comment("Effects").push("effects");
    }

    public static final ForgeConfigSpec.BooleanValue ENABLE_PARTICLES = BUILDER
            .comment("Whether skills spawn particles.")
            .define("enable_particles", true);
    public static final ForgeConfigSpec.BooleanValue ENABLE_SOUNDS = BUILDER
            .comment("Whether skills play sounds.")
            .define("enable_sounds", true);

    /**
     * Closes effects and builds the spec from everything defined above.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.pop().build();

    private ModConfig() {
    }
}
