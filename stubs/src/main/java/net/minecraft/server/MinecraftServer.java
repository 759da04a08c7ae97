// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (the integrated server), written for Astral Skill Tree.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;

/** Three levels, the player list, advancements, commands and data packs of a world kept in a game directory. */
public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final PackRepository packRepository;
    private final Commands commands = new Commands();
    private final List<Runnable> pendingTasks = new ArrayList<>();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        // Only the three vanilla dimensions exist here, while Minecraft also creates levels for
        // dimensions that data packs add.
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(dimension, new ServerLevel(this, dimension));
        }
        playerList = new PlayerList(this, worldDir.resolve("playerdata"));
        packRepository = new PackRepository(worldDir.resolve("datapacks"));
        // Here level.dat holds only per-level clocks, under keys such as
        // minecraft:overworld/GameTime, in NbtIo's uncompressed format; Minecraft's is
        // gzip-compressed and holds the world's settings.
        CompoundTag saved = read(worldDir.resolve("level.dat"));
        levels.forEach((key, level) -> {
            level.setGameTime(saved.getLong(key.identifier() + "/GameTime").orElse(0L));
            level.setDayTime(saved.getLong(key.identifier() + "/DayTime").orElse(0L));
        });
    }

    private static CompoundTag read(Path file) {
        try {
            CompoundTag tag = NbtIo.read(file);
            return tag == null ? new CompoundTag() : tag;
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    /** One server tick: the tasks waiting for it, then every level and its entities, players included. */
    public void tickServer() {
        runPendingTasks();
        levels.values().forEach(Level::tick);
    }

    public void runPendingTasks() {
        List<Runnable> tasks = List.copyOf(pendingTasks);
        pendingTasks.clear();
        tasks.forEach(Runnable::run);
    }

    /** Saves the players and the clocks of the levels. */
    public void saveEverything() {
        playerList.saveAll();
        CompoundTag tag = new CompoundTag();
        levels.forEach((key, level) -> {
            tag.putLong(key.identifier() + "/GameTime", level.getGameTime());
            tag.putLong(key.identifier() + "/DayTime", level.getDayTime());
        });
        try {
            NbtIo.write(tag, worldDir.resolve("level.dat"));
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    /**
     * Reloads advancements and the listeners gathered through AddReloadListenerEvent from the given packs, at the
     * start of the next tick; the future completes then.
     */
    public CompletableFuture<Void> reloadResources(Collection<String> selectedIds) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        pendingTasks.add(() -> {
            try {
                ResourceManager resources = new MultiPackResourceManager("data", packRepository.roots(selectedIds));
                advancements.reload(resources);
                AddReloadListenerEvent event = new AddReloadListenerEvent();
                BusGroup.DEFAULT.post(event);
                for (PreparableReloadListener listener : event.getListeners()) listener.reload(resources);
                done.complete(null);
            } catch (RuntimeException failure) {
                done.completeExceptionally(failure);
            }
        });
        return done;
    }

    /** Runs the task now: everything here happens on the one game thread. */
    public void execute(Runnable task) {
        task.run();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public LevelData.RespawnData getRespawnData() {
        // The spawn point is fixed here, while Minecraft reads it from the saved world data, and
        // it can be changed in game.
        return new LevelData.RespawnData(Level.OVERWORLD, new BlockPos(0, 64, 0));
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public PackRepository getPackRepository() {
        return packRepository;
    }

    public Commands getCommands() {
        return commands;
    }
}
