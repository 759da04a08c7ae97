// Stand-in for Minecraft's net.minecraft.client.Minecraft (the client: no window, a fixed GUI size), written for Astral Skill Tree.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;

/**
 * The client of the integrated game: the player, the level it sees, the open screen, the HUD layers, and what
 * it shows the player (chat lines, the action bar, screen changes), which a listener may print.
 */
public class Minecraft {
    public static final int GUI_WIDTH = 960;
    public static final int GUI_HEIGHT = 540;
    private static Minecraft instance;
    public Player player;
    public Level level;
    public Screen screen;
    public Entity crosshairPickEntity;
    public final Font font = new Font();
    public final Options options;
    private final LanguageManager languageManager;
    private final Window window = new Window(GUI_WIDTH, GUI_HEIGHT);
    private final ForgeLayeredDraw hud = new ForgeLayeredDraw();
    private Consumer<String> view = line -> { };

    private Minecraft(Path gameDirectory) {
        options = new Options(gameDirectory.resolve("options.txt"));
        languageManager = new LanguageManager(options.languageCode);
        Language.setSelected(options.languageCode);
    }

    /** Starts the client for a game directory; the launcher calls this once. */
    public static Minecraft start(Path gameDirectory) {
        instance = new Minecraft(gameDirectory);
        return instance;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Where the lines the player would see go. */
    public void setView(Consumer<String> view) {
        this.view = view;
    }

    public ForgeLayeredDraw hud() {
        return hud;
    }

    public Window getWindow() {
        return window;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public void setScreen(Screen next) {
        screen = next;
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
        view.accept(next == null ? "[screen] closed" : "[screen] " + next.getClass().getSimpleName() + ": " + next.getTitle().getString());
    }

    /** Applies the selected language, as a resource reload does. */
    public CompletableFuture<Void> reloadResourcePacks() {
        Language.setSelected(languageManager.getSelected());
        return CompletableFuture.completedFuture(null);
    }

    public void execute(Runnable task) {
        task.run();
    }

    /** One client tick: picks the entity under the crosshair, then posts ClientTickEvent.Post. */
    public void tick() {
        crosshairPickEntity = player == null ? null : pick(player.getEyePosition(), player.getEyePosition().add(player.getLookAngle().scale(3.0)));
        BusGroup.DEFAULT.post(new TickEvent.ClientTickEvent.Post());
    }

    private Entity pick(Vec3 eye, Vec3 reach) {
        Entity picked = null;
        double nearest = Double.MAX_VALUE;
        for (Entity entity : level.entities()) {
            if (entity == player || !entity.isAlive()) continue;
            Optional<Vec3> hit = entity.getBoundingBox().clip(eye, reach);
            if (hit.isPresent() && hit.get().distanceToSqr(eye) < nearest) {
                nearest = hit.get().distanceToSqr(eye);
                picked = entity;
            }
        }
        return picked;
    }

    /** Draws one frame: the open screen, or else the HUD, and returns the camera angles the frame would use. */
    public ViewportEvent.ComputeCameraAngles render(GuiGraphics graphics, int mouseX, int mouseY) {
        if (screen != null) screen.render(graphics, mouseX, mouseY, 1.0F);
        else hud.render(graphics, DeltaTracker.ONE);
        ViewportEvent.ComputeCameraAngles camera = new ViewportEvent.ComputeCameraAngles(
                player == null ? 0.0F : player.getYRot(), player == null ? 0.0F : player.getXRot(), 0.0F);
        BusGroup.DEFAULT.post(camera);
        return camera;
    }

    /** A chat line, or the action bar text when {@code actionBar} is true. */
    public void receiveMessage(Component message, boolean actionBar) {
        view.accept((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }
}
