// Stand-in for Minecraft's net.minecraft.server.players.PlayerList, written for Astral Skill Tree.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;

/** Logs players in and out, respawns them, and keeps their data in {@code playerdata/<uuid>.dat}. */
public final class PlayerList {
    private final MinecraftServer server;
    private final Path playerData;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server, Path playerData) {
        this.server = server;
        this.playerData = playerData;
    }

    /**
     * Creates the player from its save file (or at the spawn point), adds it to its level, lets the caller
     * connect it, then posts PlayerLoggedInEvent.
     */
    public ServerPlayer placeNewPlayer(String name, Consumer<ServerPlayer> connect) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = atSpawn(name, uuid);
        try {
            CompoundTag saved = NbtIo.read(file(uuid));
            if (saved != null) player.load(saved);
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        add(player);
        connect.accept(player);
        BusGroup.DEFAULT.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Posts PlayerLoggedOutEvent, saves the player and takes it out of the world. */
    public void remove(ServerPlayer player) {
        BusGroup.DEFAULT.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        players.remove(player);
        player.level().removeEntity(player);
        player.discard();
        player.setConnection(null);
    }

    /**
     * Replaces a dead player with a new one at the spawn point, posting Clone (a death), then lets the caller
     * connect it and posts PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer dead, Consumer<ServerPlayer> connect) {
        players.remove(dead);
        dead.level().removeEntity(dead);
        dead.discard();
        ServerPlayer player = atSpawn(dead.getScoreboardName(), dead.getUUID());
        BusGroup.DEFAULT.post(new PlayerEvent.Clone(player, dead, true));
        add(player);
        connect.accept(player);
        BusGroup.DEFAULT.post(new PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }

    private ServerPlayer atSpawn(String name, UUID uuid) {
        BlockPos spawn = server.getRespawnData().pos();
        ServerLevel level = server.getLevel(server.getRespawnData().dimension());
        ServerPlayer player = new ServerPlayer(server, level, name, uuid);
        player.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        return player;
    }

    private void add(ServerPlayer player) {
        players.add(player);
        player.level().addFreshEntity(player);
    }

    public void saveAll() {
        players.forEach(this::save);
    }

    private void save(ServerPlayer player) {
        try {
            NbtIo.write(player.saveWithoutId(), file(player.getUUID()));
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    private Path file(UUID uuid) {
        return playerData.resolve(uuid + ".dat");
    }

    public List<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getScoreboardName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public void broadcastSystemMessage(Component message) {
        players.forEach(player -> player.sendSystemMessage(message));
    }
}
