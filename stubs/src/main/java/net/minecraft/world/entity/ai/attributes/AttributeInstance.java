// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeInstance, written for Astral Skill Tree.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** A base value and modifiers by id. */
public class AttributeInstance {
    private double baseValue;
    private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public void setBaseValue(double value) {
        baseValue = value;
    }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.id())) throw new IllegalArgumentException("Modifier is already applied: " + modifier.id());
        modifiers.put(modifier.id(), modifier);
    }

    public void removeModifier(Identifier id) {
        modifiers.remove(id);
    }

    /** Base plus ADD_VALUE, scaled by the sum of ADD_MULTIPLIED_BASE, then by each ADD_MULTIPLIED_TOTAL. */
    public double getValue() {
        double value = baseValue;
        for (AttributeModifier modifier : modifiers.values())
            if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE) value += modifier.amount();
        double result = value;
        for (AttributeModifier modifier : modifiers.values())
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) result += value * modifier.amount();
        for (AttributeModifier modifier : modifiers.values())
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) result *= 1.0 + modifier.amount();
        // The result is not clamped here. Minecraft bounds it to the attribute's range, so, for
        // example, a negative maximum health cannot come out.
        return result;
    }
}
