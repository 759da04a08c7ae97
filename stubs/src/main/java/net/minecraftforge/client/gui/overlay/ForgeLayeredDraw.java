// Stand-in for Forge's net.minecraftforge.client.gui.overlay.ForgeLayeredDraw, written for Astral Skill Tree.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.Identifier;

/** The HUD's layers in drawing order; the game's own layers draw nothing here. */
public final class ForgeLayeredDraw {
    public static final Identifier PRE_SLEEP_STACK = Identifier.withDefaultNamespace("pre_sleep_stack");
    public static final Identifier HOTBAR_AND_DECOS = Identifier.withDefaultNamespace("hotbar_and_decos");
    private final List<Identifier> names = new ArrayList<>(List.of(HOTBAR_AND_DECOS));
    private final List<Layer> layers = new ArrayList<>(List.of((graphics, delta) -> { }));

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }

    /** Adds a layer drawn just after {@code other} within the given stack. */
    public ForgeLayeredDraw addAbove(Identifier stack, Identifier name, Identifier other, Layer layer) {
        int index = names.indexOf(other);
        names.add(index + 1, name);
        layers.add(index + 1, layer);
        return this;
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        layers.forEach(layer -> layer.render(graphics, deltaTracker));
    }
}
