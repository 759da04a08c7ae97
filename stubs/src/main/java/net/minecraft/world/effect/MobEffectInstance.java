// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance, written for Astral Skill Tree.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean showIcon() {
        return showIcon;
    }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() {
        // A duration of -1, which Minecraft treats as infinite, runs out here on the first tick.
        return --duration > 0;
    }

    @Override
    public String toString() {
        return effect.value().id().getPath() + " " + (amplifier + 1) + " (" + duration + " ticks)";
    }
}
