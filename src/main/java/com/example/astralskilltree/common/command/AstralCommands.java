/*
 * Registers the /astral skills command tree when Forge fires its command-registration event. Each
 * subcommand goes to a handler that edits skill data through PlayerSkillProvider and SkillManager
 * and then pushes the new state to the client with SkillManager.synchronize. Opening the tree and
 * choosing an archetype act on the player who runs the command. Reset, givepoints, unlock,
 * unlockall and reload require gamemaster permission, and all of them except reload take a target
 * player. Each handler's return value is the command's result count, and 0 reports that nothing
 * was done.
 */
package com.example.astralskilltree.common.command;

import com.example.astralskilltree.common.chat.AstralChat;
import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.Archetype;
import com.example.astralskilltree.common.player.PlayerSkillProvider;
import com.example.astralskilltree.common.quest.ArchetypeQuestManager;
import com.example.astralskilltree.common.skill.SkillManager;
import com.example.astralskilltree.common.skill.SkillRegistry;
import com.example.astralskilltree.network.NetworkHandler;
import com.example.astralskilltree.network.OpenSkillTreePacket;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "astral_skill_tree")
public final class AstralCommands
{

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event)
    {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher)
    {
        // The requires checks sit on each admin literal, so players below that level can still run
        // the bare skills and archetype branches. getPlayerOrException makes those two fail when
        // run from a source that is not a player. The parser rejects amounts outside 1 to
        // 1,000,000 before givePoints runs, and skill suggestions list the full id of every
        // registered skill.
        dispatcher.register(Commands.literal("astral")
                .then(Commands.literal("skills")
                        .executes(context -> open(context.getSource().getPlayerOrException()))
                        .then(Commands.literal("reset")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> reset(EntityArgument.getPlayer(context, "player")))))
                        .then(Commands.literal("givepoints")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1, 1_000_000))
                                                .executes(context -> givePoints(
                                                        EntityArgument.getPlayer(context, "player"),
                                                        IntegerArgumentType.getInteger(context, "amount"))))))
                        .then(Commands.literal("unlock")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("skill_id", StringArgumentType.word())
                                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                                        SkillRegistry.all().stream()
                                                                .map(definition -> definition.id().toString()), builder))
                                                .executes(context -> unlock(
                                                        context.getSource(),
                                                        EntityArgument.getPlayer(context, "player"),
                                                        StringArgumentType.getString(context, "skill_id"))))))
                        .then(Commands.literal("unlockall")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> unlockAll(
                                                context.getSource(),
                                                EntityArgument.getPlayer(context, "player")))))
                        .then(Commands.literal("archetype")
                                .then(Commands.argument("archetype", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                                Arrays.stream(Archetype.values()).map(Archetype::id), builder))
                                        .executes(context -> setArchetype(
                                                context.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(context, "archetype")))))
                        .then(Commands.literal("reload")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .executes(context -> reload(context.getSource())))));
    }

    private static int open(ServerPlayer player)
    {
        // The player's current skill state is sent ahead of the request to open the tree.
        SkillManager.synchronize(player);
        NetworkHandler.CHANNEL.send(new OpenSkillTreePacket(), PacketDistributor.PLAYER.with(player));
        return 1;
    }

    private static int reset(ServerPlayer player)
    {
        // When the config disallows admin resets, the command returns 0 without sending any
        // message.
        if (!ModConfig.ALLOW_ADMIN_RESET.get())
        {
            return 0;
        }
        PlayerSkillProvider.get(player).ifPresent(data -> data.refundAll(0));
        // Modifiers are reapplied after the refund so bonuses from removed skills are
        // recalculated. A player with no skill data still gets the reapply and the sync.
        SkillManager.reapplyAttributeModifiers(player);
        SkillManager.synchronize(player);
        return 1;
    }

    private static int givePoints(ServerPlayer player, int amount)
    {
        PlayerSkillProvider.get(player).ifPresent(data -> data.addPoints(amount));
        SkillManager.synchronize(player);
        // The requested amount is returned as the result even when the player has no skill data
        // and nothing was added.
        return amount;
    }

    private static int unlock(CommandSourceStack source, ServerPlayer player, String rawId)
    {
        // A bare path gets the mod namespace, so fireball becomes astral_skill_tree:fireball,
        // while text containing a colon is parsed as given. A malformed id makes tryParse return
        // null, and it is reported like an unregistered skill, echoing the raw text.
        Identifier id = Identifier.tryParse(rawId.indexOf(':') >= 0 ? rawId : "astral_skill_tree:" + rawId);
        if (id == null || SkillRegistry.get(id) == null)
        {
            source.sendFailure(AstralChat.error(Component.translatable("command.astral_skill_tree.unknown_skill", rawId)));
            return 0;
        }
        SkillManager.unlockAdministrative(player, id);
        // The true flag lets this success message also reach other operators and the server log.
        source.sendSuccess(() -> AstralChat.success(Component.translatable(
                "command.astral_skill_tree.unlocked", id.toString(), player.getDisplayName())), true);
        return 1;
    }

    private static int unlockAll(CommandSourceStack source, ServerPlayer player)
    {
        // The same count is both shown in the message and returned as the command result.
        int changed = SkillManager.unlockAllAdministrative(player);
        source.sendSuccess(() -> AstralChat.success(Component.translatable(
                "command.astral_skill_tree.unlocked_all", changed, player.getDisplayName())), true);
        return changed;
    }

    /**
     * Reloads the server resources, then normalizes every online player's skill
     * data, reapplies attribute modifiers and synchronizes catalog and state.
     */
    private static int reload(CommandSourceStack source)
    {
        MinecraftServer server = source.getServer();
        // reloadResources completes asynchronously, and whenComplete may run off the server
        // thread, so server.execute moves the player updates back onto it. The started message
        // below goes out at once and the command returns 1 before the reload finishes. Success or
        // failure arrives later as a second message.
        server.reloadResources(server.getPackRepository().getSelectedIds()).whenComplete((unused, error) -> server.execute(() ->
        {
            if (error != null)
            {
                source.sendFailure(AstralChat.error(Component.translatable("command.astral_skill_tree.reload_failed")));
                return;
            }
            for (ServerPlayer player : server.getPlayerList().getPlayers())
            {
                // Each online player's data is normalized against the reloaded registry and its
                // advancement requirements refreshed before modifiers are reapplied. The skill
                // catalog is then synchronized before the player's own state.
                PlayerSkillProvider.get(player).ifPresent(data ->
                {
                    SkillManager.normalizeLoadedData(data);
                    SkillManager.refreshAdvancementRequirements(player, data);
                });
                SkillManager.reapplyAttributeModifiers(player);
                SkillManager.synchronizeCatalog(player);
                SkillManager.synchronize(player);
            }
            source.sendSuccess(() -> AstralChat.success(Component.translatable(
                    "command.astral_skill_tree.reloaded", SkillRegistry.all().size())), true);
        }));
        source.sendSuccess(() -> AstralChat.info(Component.translatable(
                "command.astral_skill_tree.reload_started")), true);
        return 1;
    }

    /**
     * Changes the player's archetype; reports an error when the change is
     * rejected or the name is unknown.
     */
    private static int setArchetype(ServerPlayer player, String raw)
    {
        try
        {
            // The input is upper-cased with Locale.ROOT so lowercase names match the enum
            // constants regardless of server locale. An unknown name makes valueOf throw
            // IllegalArgumentException, which the catch below reports.
            Archetype archetype = Archetype.valueOf(raw.toUpperCase(Locale.ROOT));
            // A one-element array lets the lambda record the outcome, since captured locals must
            // be effectively final. It stays false when the player has no skill data, and that
            // case is reported with the locked message.
            boolean[] changed = {false};
            PlayerSkillProvider.get(player).ifPresent(data ->
            {
                changed[0] = data.changeArchetype(archetype);
                // Refresh quest progress for the newly chosen archetype.
                if (changed[0])
                {
                    ArchetypeQuestManager.refresh(player, data);
                }
            });
            if (!changed[0])
            {
                // Results of this subcommand go to the player directly rather than through the
                // command source.
                player.sendSystemMessage(AstralChat.error(Component.translatable(
                        "message.astral_skill_tree.archetype_locked")));
                return 0;
            }
            SkillManager.synchronize(player);
            player.sendSystemMessage(AstralChat.success(Component.translatable(
                    "command.astral_skill_tree.archetype_set", Component.translatable("archetype.astral_skill_tree." + archetype.id()))));
            return 1;
        }
        catch (IllegalArgumentException exception)
        {
            player.sendSystemMessage(AstralChat.error(Component.translatable(
                    "command.astral_skill_tree.unknown_archetype", raw)));
            return 0;
        }
    }

    private AstralCommands()
    {
    }
}
