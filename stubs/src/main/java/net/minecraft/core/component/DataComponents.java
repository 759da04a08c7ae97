// Stand-in for Minecraft's net.minecraft.core.component.DataComponents, written for Astral Skill Tree.
package net.minecraft.core.component;

public final class DataComponents {
    /** Present on food and drinks; the value is the use duration in ticks. */
    public static final DataComponentType<Integer> CONSUMABLE = new DataComponentType<>("consumable");

    private DataComponents() {
    }
}
