// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel, written for Astral Skill Tree.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(server, dimension);
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        return entities().stream()
                .filter(entity -> entity instanceof ServerPlayer player && filter.test(player))
                .map(ServerPlayer.class::cast)
                .toList();
    }

    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        // Nothing is sent and count is returned, while Minecraft returns the number of players it
        // sent the particles to.
        return count;
    }
}
