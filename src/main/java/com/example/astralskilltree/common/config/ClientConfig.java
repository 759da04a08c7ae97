/*
 * Builds the client Forge spec with a hud section and a visuals section. Static blocks and field
 * initialisers run in textual order, so each push and pop places the values defined after it.
 * applyPreset and setTargetingTrajectory change values and then write the file through save.
 */
package com.example.astralskilltree.common.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** Client display settings, kept in {@code astral_skill_tree-client.toml}. */
public final class ClientConfig {
    /**
     * Read by AstralUi.branchColor: NONE keeps each branch's own colour, and the two red-green
     * modes share one palette.
     */
    public enum ColorblindMode { NONE, PROTANOPIA, DEUTERANOPIA, TRITANOPIA }

    /** Three presets of glow, particles, screen shake and HUD size; CUSTOM once one is changed by hand. */
    public enum QualityPreset {
        /**
         * Ranges fit the spec: 0.35 is inside particle_density's 0.10 to 1.0, and LOW is the only
         * preset that turns compact HUD on.
         */
        LOW(0.4D, 0.35D, false, true),
        MEDIUM(1.0D, 0.7D, true, false),
        /**
         * HIGH is the default preset, and its values match the defaults of the four fields it
         * sets.
         */
        HIGH(1.5D, 1.0D, true, false),
        /**
         * applyPreset never copies these values, so CUSTOM keeps whatever the player set by hand.
         */
        CUSTOM(1.0D, 1.0D, true, false);

        private final double glow;
        private final double particles;
        private final boolean screenShake;
        private final boolean compactHud;

        QualityPreset(double glow, double particles, boolean screenShake, boolean compactHud) {
            this.glow = glow;
            this.particles = particles;
            this.screenShake = screenShake;
            this.compactHud = compactHud;
        }
    }

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    static {
        // Must precede the HUD fields so they land under the hud section.
        BUILDER.comment("HUD").push("hud");
    }

    public static final ForgeConfigSpec.DoubleValue HUD_SCALE = BUILDER.defineInRange("hud_scale", 1.0D, 0.65D, 1.50D);
    public static final ForgeConfigSpec.DoubleValue HUD_OPACITY = BUILDER.defineInRange("hud_opacity", 1.0D, 0.25D, 1.0D);
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_X = BUILDER.defineInRange("hud_offset_x", 0, -500, 500);
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_Y = BUILDER.defineInRange("hud_offset_y", 0, -300, 300);
    public static final ForgeConfigSpec.BooleanValue COMPACT_HUD = BUILDER.define("compact_hud", false);

    static {
        // Closes hud before the visual fields are defined under visuals.
        BUILDER.pop().comment("Visual effects").push("visuals");
    }

    public static final ForgeConfigSpec.EnumValue<QualityPreset> QUALITY_PRESET = BUILDER.defineEnum("quality_preset", QualityPreset.HIGH);
    public static final ForgeConfigSpec.DoubleValue GLOW_INTENSITY = BUILDER.defineInRange("glow_intensity", 1.5D, 0.0D, 2.0D);
    public static final ForgeConfigSpec.DoubleValue PARTICLE_DENSITY = BUILDER.defineInRange("particle_density", 1.0D, 0.10D, 1.0D);
    public static final ForgeConfigSpec.BooleanValue SCREEN_SHAKE = BUILDER.define("screen_shake", true);
    public static final ForgeConfigSpec.BooleanValue SHOW_COSMETIC_AURAS = BUILDER
            .comment("Auras around players in a transformation form.")
            .define("show_cosmetic_auras", true);
    public static final ForgeConfigSpec.BooleanValue SHOW_COSMETIC_TRAILS = BUILDER.define("show_cosmetic_trails", true);
    public static final ForgeConfigSpec.BooleanValue SHOW_TARGETING_TRAJECTORY = BUILDER.define("show_targeting_trajectory", true);
    public static final ForgeConfigSpec.EnumValue<ColorblindMode> COLORBLIND_MODE = BUILDER.defineEnum("colorblind_mode", ColorblindMode.NONE);

    /**
     * The final pop and build must come after every define, so that all values above belong to
     * SPEC.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.pop().build();

    public static void applyPreset(QualityPreset preset) {
        QUALITY_PRESET.set(preset);
        // Selecting CUSTOM records only the preset name and leaves the four values as they are.
        if (preset != QualityPreset.CUSTOM) {
            GLOW_INTENSITY.set(preset.glow);
            PARTICLE_DENSITY.set(preset.particles);
            SCREEN_SHAKE.set(preset.screenShake);
            COMPACT_HUD.set(preset.compactHud);
        }
        // Saves after every change, so a preset switch reaches the file at once.
        save();
    }

    public static void setTargetingTrajectory(boolean enabled) {
        SHOW_TARGETING_TRAJECTORY.set(enabled);
        save();
    }

    public static void save() {
        SPEC.save();
    }

    private ClientConfig() {
    }
}
