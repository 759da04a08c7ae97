// Stand-in for the Minecraft client and integrated server joined in one process, written for Astral Skill Tree.
package standin;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.brewing.PlayerBrewedPotionEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.network.SimpleChannel;

/**
 * A singleplayer world in a game directory with one operator player, driven by typed lines; what the player
 * would see is written to the view.
 */
public final class Game {
    private static final Map<String, Integer> KEYS = Map.of("ESC", GLFW.GLFW_KEY_ESCAPE, "ENTER", GLFW.GLFW_KEY_ENTER,
            "SPACE", GLFW.GLFW_KEY_SPACE, "BACKSPACE", GLFW.GLFW_KEY_BACKSPACE, "LEFT", GLFW.GLFW_KEY_LEFT,
            "RIGHT", GLFW.GLFW_KEY_RIGHT, "UP", GLFW.GLFW_KEY_UP, "DOWN", GLFW.GLFW_KEY_DOWN);
    private final Minecraft minecraft;
    private final MinecraftServer server;
    private final String name;
    private final Consumer<String> view;
    private ServerPlayer player;
    private int mouseX;
    private int mouseY;

    private Game(Path gameDir, String name, Consumer<String> view) {
        this.name = name;
        this.view = view;
        minecraft = ModLoader.load(gameDir);
        minecraft.setView(view);
        server = new MinecraftServer(gameDir);
        BusGroup.DEFAULT.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        GameCommands.register(server.getCommands().getDispatcher());
        server.reloadResources(server.getPackRepository().getSelectedIds());
        server.runPendingTasks();
        login();
        SimpleChannel.deliverArrived();
    }

    /** Loads the mod (once per process), opens the world in {@code gameDir} and logs the player in. */
    public static Game open(Path gameDir, String name, Consumer<String> view) {
        return new Game(gameDir, name, view);
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    public Minecraft client() {
        return minecraft;
    }

    private void login() {
        player = server.getPlayerList().placeNewPlayer(name, this::connect);
    }

    /** The client now plays as this player: its messages reach the view. */
    private void connect(ServerPlayer joined) {
        boolean joining = minecraft.player == null;
        player = joined;
        joined.setConnection(minecraft::receiveMessage);
        minecraft.player = joined;
        minecraft.level = joined.level();
        if (joining) BusGroup.DEFAULT.post(new ClientPlayerNetworkEvent.LoggingIn(joined));
    }

    private void logout() {
        if (minecraft.screen != null) minecraft.setScreen(null);
        BusGroup.DEFAULT.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        server.getPlayerList().remove(player);
        minecraft.player = null;
        minecraft.level = null;
    }

    /** Logs the player out, saves the world and closes it. */
    public void stop() {
        SimpleChannel.deliverArrived();
        logout();
        server.saveEverything();
    }

    /** Runs one typed line; false once the line was {@code stop}. */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) return true;
        boolean wasDead = !player.isAlive();
        ServerLevel dimension = player.level();
        // The game draws its screen every frame, so what a click lands on is where the last frame drew it.
        if (minecraft.screen != null) minecraft.render(new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT), mouseX, mouseY);
        try {
            if (line.trim().startsWith("/")) {
                server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player, 4), line.trim());
            } else if (!action(words)) {
                return false;
            }
            SimpleChannel.deliverArrived();
        } catch (RuntimeException invalid) {
            view.accept("[error] " + invalid.getMessage());
        }
        if (player.containerMenu != null) {
            view.accept("[screen] container: " + player.menuTitle().getString());
            // In Minecraft a container stays open until it is closed, and containerMenu is never
            // null; this stub reports the container and closes it at once.
            player.containerMenu = null;
        }
        if (player.level() != dimension) view.accept("[dimension] " + player.level().dimension().identifier());
        if (!wasDead && !player.isAlive() && minecraft.player == player) view.accept("[screen] you died (type respawn)");
        return true;
    }

    private boolean action(String[] words) {
        switch (words[0]) {
            case "stop" -> {
                return false;
            }
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "key" -> {
                press(words[1]);
                tick(1);
                KeyMapping.set(key(words[1]), false);
                tick(1);
            }
            case "hold" -> press(words[1]);
            case "release" -> KeyMapping.set(key(words[1]), false);
            case "click" -> {
                MouseButtonEvent event = mouse(words, 1, 2, 3);
                if (minecraft.screen != null) minecraft.screen.mouseClicked(event, false);
                if (minecraft.screen != null) minecraft.screen.mouseReleased(event);
            }
            case "drag" -> {
                MouseButtonEvent from = mouse(words, 1, 2, 5);
                MouseButtonEvent to = mouse(words, 3, 4, 5);
                if (minecraft.screen != null) minecraft.screen.mouseClicked(from, false);
                if (minecraft.screen != null) minecraft.screen.mouseDragged(to, to.x() - from.x(), to.y() - from.y());
                if (minecraft.screen != null) minecraft.screen.mouseReleased(to);
            }
            case "scroll" -> {
                mouse(words, 1, 2, 9);
                if (minecraft.screen != null) minecraft.screen.mouseScrolled(mouseX, mouseY, 0.0, Double.parseDouble(words[3]));
            }
            case "hover" -> mouse(words, 1, 2, 9);
            case "type" -> {
                String text = String.join(" ", List.of(words).subList(1, words.length));
                for (char character : text.toCharArray()) if (minecraft.screen != null) minecraft.screen.charTyped(character);
            }
            case "screen" -> screen();
            case "look" -> player.setRot(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
            case "sprint" -> player.setSprinting(true);
            case "walk" -> player.setSprinting(false);
            case "attack" -> attack();
            case "break" -> breakBlock(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
            case "use" -> use();
            case "finish" -> player.completeUsingItem();
            case "brew" -> {
                ItemStack potion = new ItemStack(Items.POTION);
                BusGroup.DEFAULT.post(new PlayerBrewedPotionEvent(player));
                player.addItem(potion);
                view.accept("[brew] took a potion from the brewing stand");
            }
            case "fish" -> {
                // Minecraft rolls the fishing loot table, giving fish, junk or treasure; this stub
                // always catches one cod.
                List<ItemStack> drops = new ArrayList<>(List.of(new ItemStack(Items.COD)));
                // Forge gives nothing when ItemFishedEvent is cancelled; this stub ignores the
                // result of post and hands out the drops anyway.
                BusGroup.DEFAULT.post(new ItemFishedEvent(player, drops));
                view.accept("[fish] caught " + drops);
                drops.forEach(player::addItem);
            }
            case "sleep" -> {
                // Minecraft rounds up the same way (tick 30000 becomes 48000), but only after
                // players sleep in beds, and it also ends rain; this stub needs no bed and keeps
                // the weather.
                player.level().setDayTime((player.level().getDayTime() / 24_000L + 1L) * 24_000L);
                BusGroup.DEFAULT.post(new PlayerWakeUpEvent(player));
                view.accept("[sleep] woke up in the morning");
            }
            case "respawn" -> {
                if (!player.isAlive()) player = server.getPlayerList().respawn(player, this::connect);
            }
            case "logout" -> {
                logout();
                view.accept("[logout] " + name + " left the game");
            }
            case "login" -> {
                if (minecraft.player == null) login();
            }
            case "portal" -> {
                ServerLevel destination = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(words[1])));
                if (destination == null) throw new IllegalArgumentException("Unknown dimension " + words[1]);
                // A Minecraft portal scales the position, dividing it by 8 into the nether, and
                // finds or builds a portal; this stub keeps x, y and z.
                player.teleportTo(destination, player.getX(), player.getY(), player.getZ(), Set.of(), player.getYRot(), player.getXRot(), false);
            }
            default -> view.accept("[error] unknown line: " + words[0]);
        }
        return true;
    }

    /** Server ticks (levels, entities, players) then client ticks. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tickServer();
            SimpleChannel.deliverArrived();
            minecraft.tick();
            SimpleChannel.deliverArrived();
        }
    }

    private static InputConstants.Key key(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        int code = KEYS.getOrDefault(upper, upper.length() == 1 ? upper.charAt(0) : GLFW.GLFW_KEY_UNKNOWN);
        return InputConstants.Type.KEYSYM.getOrCreate(code);
    }

    /** A key goes to the open screen, or else to the key mappings. */
    private void press(String name) {
        InputConstants.Key key = key(name);
        if (minecraft.screen != null) minecraft.screen.keyPressed(new KeyEvent(key.getValue(), 0, 0));
        else KeyMapping.set(key, true);
    }

    private MouseButtonEvent mouse(String[] words, int x, int y, int button) {
        mouseX = Integer.parseInt(words[x]);
        mouseY = Integer.parseInt(words[y]);
        return new MouseButtonEvent(mouseX, mouseY, words.length > button ? Integer.parseInt(words[button]) : 0);
    }

    /** Renders the open screen, or the HUD, once and lists its texts, images and widgets, or the HUD's effects. */
    private void screen() {
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        ViewportEvent.ComputeCameraAngles camera = minecraft.render(graphics, mouseX, mouseY);
        view.accept(minecraft.screen == null ? "[hud]" : "[screen] " + minecraft.screen.getClass().getSimpleName());
        graphics.texts().forEach(text -> view.accept("  text \"" + text.text() + "\" at " + text.x() + "," + text.y()));
        graphics.images().forEach(image -> view.accept("  image " + image.texture() + " at " + image.x() + "," + image.y()
                + " " + image.width() + "x" + image.height()));
        if (minecraft.screen != null) {
            for (AbstractWidget widget : minecraft.screen.children()) {
                view.accept("  widget " + widget.getClass().getSimpleName() + " \"" + widget.getMessage().getString() + "\" at "
                        + widget.getX() + "," + widget.getY() + " " + widget.getWidth() + "x" + widget.getHeight()
                        + (widget.active ? " active" : " inactive"));
            }
        } else {
            // The game's HUD shows an icon for each effect.
            player.getActiveEffects().stream().filter(MobEffectInstance::showIcon).forEach(effect -> view.accept("  effect " + effect));
        }
        if (camera.getRoll() != 0.0F) view.accept(String.format(Locale.ROOT, "  camera shaking (roll %.2f)", camera.getRoll()));
    }

    /** Hits the nearest living entity within reach with the player's attack damage. */
    private void attack() {
        // Minecraft hits the entity under the crosshair; this stub hits the nearest living one in
        // a box reaching 6 blocks each way, whichever way the player faces.
        LivingEntity target = player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(6.0),
                        entity -> entity != player && entity.isAlive()).stream()
                .min(Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
        if (target == null) {
            view.accept("[attack] nothing in reach");
            return;
        }
        // Minecraft scales damage by 0.2 + 0.8 × strength², so a half-charged hit deals 0.4 of
        // full damage; this stub multiplies by the strength alone, which gives 0.5.
        float damage = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE)
                * player.getAttackStrengthScale(0.5F);
        player.resetAttackStrengthTicker();
        target.hurtServer(player.level(), player.damageSources().playerAttack(player), damage);
        view.accept(String.format(Locale.ROOT, "[attack] %s: %.1f/%.1f health", target.getName().getString(),
                target.getHealth(), target.getMaxHealth()));
    }

    /** Mining: BreakSpeed while digging, then BreakEvent, the block's drop and its experience. */
    private void breakBlock(BlockPos pos) {
        BlockState state = player.level().getBlockState(pos);
        if (state.isAir()) {
            view.accept("[break] nothing at " + pos);
            return;
        }
        // Forge passes the tool's digging speed as the original speed, mining takes time, and
        // cancelling the event stops it; here the original is 1.0, the result is ignored and the
        // block breaks at once.
        PlayerEvent.BreakSpeed speed = new PlayerEvent.BreakSpeed(player, state, 1.0F, pos);
        BusGroup.DEFAULT.post(speed);
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(pos, state, player, experience(state));
        if (BusGroup.DEFAULT.post(event)) return;
        player.level().destroyBlock(pos, true, player);
        // Minecraft spawns experience orbs at the block for the player to collect; this stub adds
        // the points straight to the player.
        if (event.getExpToDrop() > 0) player.giveExperiencePoints(event.getExpToDrop());
        view.accept(String.format(Locale.ROOT, "[break] %s at %s (speed x%.2f, %d xp)", BuiltInRegistries.BLOCK.getKey(state.getBlock()),
                pos, speed.getNewSpeed(), event.getExpToDrop()));
    }

    private static int experience(BlockState state) {
        // Minecraft drops a random amount per ore, such as 3 to 7 for diamond, none with silk
        // touch, and some from nether ores; this stub gives a fixed 5, 3 or 1.
        if (state.is(BlockTags.DIAMOND_ORES) || state.is(BlockTags.EMERALD_ORES)) return 5;
        if (state.is(BlockTags.LAPIS_ORES) || state.is(BlockTags.REDSTONE_ORES)) return 3;
        return state.is(BlockTags.COAL_ORES) ? 1 : 0;
    }

    /** Uses the item in hand: food and potions start being used (finished by ticks or by {@code finish}). */
    private void use() {
        ItemStack stack = player.getMainHandItem();
        if (stack.getUseDuration() > 0) {
            if (player.startUsingItem(InteractionHand.MAIN_HAND)) {
                view.accept("[use] using " + stack.getItem() + " for " + player.getUseItemRemainingTicks() + " ticks");
            }
            return;
        }
        view.accept("[use] " + stack.getItem() + ": " + stack.getItem().use(player.level(), player, InteractionHand.MAIN_HAND));
    }
}
