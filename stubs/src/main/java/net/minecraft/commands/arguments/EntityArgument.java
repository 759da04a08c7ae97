// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument (players only), written for Astral Skill Tree.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** A player given by name, {@code @s} (the sender) or {@code @p} (the nearest player). */
public final class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    public record Selector(String token) {
        public ServerPlayer find(CommandSourceStack source) throws CommandSyntaxException {
            ServerPlayer found = switch (token) {
                case "@s" -> source.getPlayer();
                // From the console @p finds nobody here, while Minecraft measures from the
                // source's position, which the console also has.
                case "@p" -> source.getPlayer() == null ? null : source.getServer().getPlayerList().getPlayers().stream()
                        .filter(player -> player.level() == source.getPlayer().level())
                        .min(Comparator.comparingDouble(player -> player.distanceToSqr(source.getPlayer()))).orElse(null);
                default -> source.getServer().getPlayerList().getPlayerByName(token);
            };
            if (found == null) throw new CommandSyntaxException("No player was found");
            return found;
        }
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Selector.class).find(context.getSource());
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            // Only @s and @p are accepted, with no bracketed arguments, while Minecraft also
            // parses @a, @r, @e and arguments.
            if (!reader.canRead() || reader.peek() != 's' && reader.peek() != 'p') throw new CommandSyntaxException("Unknown selector type");
            reader.skip();
        } else {
            reader.readUnquotedString();
        }
        return new Selector(reader.getString().substring(start, reader.getCursor()));
    }
}
