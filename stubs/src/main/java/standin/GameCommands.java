// Stand-in for a few of Minecraft's own commands, written for Astral Skill Tree to set up a try.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * /xp, /give, /item replace, /summon, /setblock, /fillbiome, /tp, /damage, /kill, /advancement grant, /place structure,
 * /weather and /data get entity. Targets are a player name, @s, @p, or @e[type=&lt;entity id&gt;] (every entity of that type, nearest
 * first).
 */
final class GameCommands {
    /**
     * Minecraft's item replace takes any slot, such as weapon.mainhand, and block targets too;
     * this stub knows only the four armour slots.
     */
    private static final Map<String, EquipmentSlot> ARMOR_SLOTS = Map.of("armor.head", EquipmentSlot.HEAD,
            "armor.chest", EquipmentSlot.CHEST, "armor.legs", EquipmentSlot.LEGS, "armor.feet", EquipmentSlot.FEET);
    /**
     * Minecraft gives each argument its own type (coordinates, ids, block states, selectors); here
     * each one is a single space-free word, checked only when the command runs.
     */
    private static final ArgumentType<String> ID = reader -> {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    };

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Minecraft names this command experience, with xp as an alias, and it also has set and
        // query; here only xp add exists.
        dispatcher.register(Commands.literal("xp").requires(Commands.hasPermission(2)).then(Commands.literal("add")
                .then(Commands.argument("player", EntityArgument.player()).then(Commands.argument("amount", IntegerArgumentType.integer())
                        .executes(context -> giveXp(context, false))
                        .then(Commands.literal("points").executes(context -> giveXp(context, false)))
                        .then(Commands.literal("levels").executes(context -> giveXp(context, true)))))));
        // Minecraft caps the count at 100 stacks of the item, which is 6400 for dirt but 100 for a
        // sword; this stub caps every item at 6400.
        dispatcher.register(Commands.literal("give").requires(Commands.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player()).then(Commands.argument("item", ID)
                        .executes(context -> give(context, 1))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 6400))
                                .executes(context -> give(context, IntegerArgumentType.getInteger(context, "count")))))));
        dispatcher.register(Commands.literal("item").requires(Commands.hasPermission(2)).then(Commands.literal("replace")
                .then(Commands.literal("entity").then(Commands.argument("player", EntityArgument.player()).then(Commands.argument("slot", ID)
                        .then(Commands.literal("with").then(Commands.argument("item", ID).executes(GameCommands::replaceItem))))))));
        // Minecraft summons at the source's exact position and takes decimal coordinates and NBT;
        // this stub spawns at a whole block position.
        dispatcher.register(Commands.literal("summon").requires(Commands.hasPermission(2)).then(Commands.argument("entity", ID)
                .executes(context -> summon(context, context.getSource().getPlayerOrException().blockPosition()))
                .then(at(Commands.argument("z", ID).executes(context -> summon(context, blockPos(context)))))));
        dispatcher.register(Commands.literal("setblock").requires(Commands.hasPermission(2))
                .then(at(Commands.argument("z", ID).then(Commands.argument("block", ID).executes(GameCommands::setBlock)))));
        dispatcher.register(Commands.literal("fillbiome").requires(Commands.hasPermission(2)).then(at(Commands.argument("z", ID)
                .then(Commands.argument("x2", ID).then(Commands.argument("y2", ID).then(Commands.argument("z2", ID)
                        .then(Commands.argument("biome", ID).executes(GameCommands::fillBiome))))))));
        dispatcher.register(Commands.literal("tp").requires(Commands.hasPermission(2)).then(at(Commands.argument("z", ID).executes(context -> {
            BlockPos pos = blockPos(context);
            context.getSource().getPlayerOrException().teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            return 1;
        }))));
        dispatcher.register(Commands.literal("damage").requires(Commands.hasPermission(2)).then(Commands.argument("target", ID)
                .then(Commands.argument("amount", IntegerArgumentType.integer(0)).executes(context -> damage(context, "minecraft:generic", null))
                        .then(Commands.argument("type", ID).executes(context -> damage(context, string(context, "type"), null))
                                .then(Commands.literal("by").then(Commands.argument("attacker", ID).executes(context ->
                                        damage(context, string(context, "type"), targets(context, "attacker").get(0)))))))));
        dispatcher.register(Commands.literal("kill").requires(Commands.hasPermission(2))
                .executes(context -> kill(List.of(context.getSource().getPlayerOrException())))
                .then(Commands.argument("target", ID).executes(context -> kill(targets(context, "target")))));
        dispatcher.register(Commands.literal("advancement").requires(Commands.hasPermission(2)).then(Commands.literal("grant")
                .then(Commands.argument("player", EntityArgument.player()).then(Commands.literal("only")
                        .then(Commands.argument("advancement", ID).executes(GameCommands::grant))))));
        dispatcher.register(Commands.literal("place").requires(Commands.hasPermission(2)).then(Commands.literal("structure")
                .then(Commands.argument("structure", ID).executes(GameCommands::placeStructure))));
        dispatcher.register(Commands.literal("weather").requires(Commands.hasPermission(2))
                .then(Commands.literal("clear").executes(context -> weather(context, false, false, "clear")))
                .then(Commands.literal("rain").executes(context -> weather(context, true, false, "rain")))
                .then(Commands.literal("thunder").executes(context -> weather(context, true, true, "rain & thunder"))));
        dispatcher.register(Commands.literal("data").requires(Commands.hasPermission(2)).then(Commands.literal("get")
                .then(Commands.literal("entity").then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("path", ID).executes(GameCommands::getData))))));
    }

    /** x and y before the given z argument. */
    private static RequiredArgumentBuilder<CommandSourceStack, String> at(ArgumentBuilder<CommandSourceStack, ?> z) {
        return Commands.argument("x", ID).then(Commands.argument("y", ID).then(z));
    }

    private static String string(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, String.class);
    }

    /** x, y and z: numbers, or ~ and ~n relative to the player's block position. */
    private static BlockPos blockPos(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return blockPos(context, "");
    }

    /** The position in the arguments x, y and z with the given suffix. */
    private static BlockPos blockPos(CommandContext<CommandSourceStack> context, String suffix) throws CommandSyntaxException {
        BlockPos origin = context.getSource().getPlayerOrException().blockPosition();
        return new BlockPos(coordinate(string(context, "x" + suffix), origin.getX()), coordinate(string(context, "y" + suffix), origin.getY()),
                coordinate(string(context, "z" + suffix), origin.getZ()));
    }

    private static int coordinate(String raw, int origin) throws CommandSyntaxException {
        try {
            // Minecraft also takes decimal offsets such as ~0.5 and ^ local coordinates; here only
            // whole numbers and ~ work, so from block x 10, ~-3 gives 7.
            return raw.startsWith("~") ? origin + (raw.length() == 1 ? 0 : Integer.parseInt(raw.substring(1))) : Integer.parseInt(raw);
        } catch (NumberFormatException invalid) {
            throw new CommandSyntaxException("Expected a coordinate, found " + raw);
        }
    }

    private static Identifier id(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Identifier id = Identifier.tryParse(string(context, name));
        if (id == null) throw new CommandSyntaxException("Invalid id " + string(context, name));
        return id;
    }

    private static List<Entity> targets(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String raw = string(context, name);
        if (!raw.startsWith("@e[type=") || !raw.endsWith("]")) {
            return List.of(new EntityArgument().parse(new StringReader(raw)).find(context.getSource()));
        }
        Identifier type = Identifier.tryParse(raw.substring(8, raw.length() - 1));
        ServerPlayer sender = context.getSource().getPlayerOrException();
        // Minecraft's @e searches every dimension and, without sort=, returns entities in
        // arbitrary order; this stub looks only in the sender's level and sorts nearest first.
        List<Entity> found = sender.level().entities().stream()
                .filter(entity -> BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).equals(type) && entity.isAlive())
                .sorted(Comparator.comparingDouble(sender::distanceToSqr)).toList();
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
        return found;
    }

    private static int giveXp(CommandContext<CommandSourceStack> context, boolean levels) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        int amount = IntegerArgumentType.getInteger(context, "amount");
        if (levels) player.giveExperienceLevels(amount);
        else player.giveExperiencePoints(amount);
        context.getSource().sendSuccess(() -> Component.literal("Gave " + amount + (levels ? " experience levels to " : " experience points to ")
                + player.getScoreboardName()), true);
        return 1;
    }

    private static int give(CommandContext<CommandSourceStack> context, int count) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        Item item = item(context);
        player.addItem(new ItemStack(item, count));
        context.getSource().sendSuccess(() -> Component.literal("Gave " + count + " [" + BuiltInRegistries.ITEM.getKey(item) + "] to "
                + player.getScoreboardName()), true);
        return 1;
    }

    private static Item item(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Identifier id = id(context, "item");
        return BuiltInRegistries.ITEM.getOptional(id).orElseThrow(() -> new CommandSyntaxException("Unknown item '" + id + "'"));
    }

    /** Puts an item in an armour slot (armor.head, armor.chest, armor.legs or armor.feet). */
    private static int replaceItem(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        EquipmentSlot slot = ARMOR_SLOTS.get(string(context, "slot"));
        if (slot == null) throw new CommandSyntaxException("Unknown slot '" + string(context, "slot") + "'");
        Item item = item(context);
        player.setItemSlot(slot, new ItemStack(item));
        context.getSource().sendSuccess(() -> Component.literal("Replaced a slot on " + player.getScoreboardName() + " with ["
                + BuiltInRegistries.ITEM.getKey(item) + "]"), true);
        return 1;
    }

    private static int summon(CommandContext<CommandSourceStack> context, BlockPos pos) throws CommandSyntaxException {
        Identifier id = id(context, "entity");
        ServerLevel level = context.getSource().getPlayerOrException().level();
        Entity entity = BuiltInRegistries.ENTITY_TYPE.getOptional(id).map(type -> type.spawn(level, pos, EntitySpawnReason.COMMAND)).orElse(null);
        if (entity == null) throw new CommandSyntaxException("Unable to summon entity " + id);
        context.getSource().sendSuccess(() -> Component.literal("Summoned new ").append(entity.getName()), true);
        return 1;
    }

    private static int setBlock(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Identifier id = id(context, "block");
        BlockPos pos = blockPos(context);
        // Minecraft's setblock takes block properties, NBT and a replace, keep or destroy mode,
        // and fails when nothing changes; this stub always sets the default state.
        context.getSource().getPlayerOrException().level().setBlockAndUpdate(pos, BuiltInRegistries.BLOCK.getOptional(id)
                .orElseThrow(() -> new CommandSyntaxException("Unknown block type '" + id + "'")).defaultBlockState());
        context.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos), true);
        return 1;
    }

    /** Sets the biome of every block in the box between the two positions. */
    private static int fillBiome(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        BlockPos from = blockPos(context);
        BlockPos to = blockPos(context, "2");
        Holder<Biome> biome = Biome.BY_ID.get(id(context, "biome"));
        if (biome == null) throw new CommandSyntaxException("Unknown biome '" + string(context, "biome") + "'");
        context.getSource().getPlayerOrException().level().fillBiome(new AABB(Vec3.atCenterOf(from), Vec3.atCenterOf(to)).inflate(0.5), biome);
        context.getSource().sendSuccess(() -> Component.literal("Biome entries set between " + from + " and " + to), true);
        return 1;
    }

    private static int damage(CommandContext<CommandSourceStack> context, String type, Entity attacker) throws CommandSyntaxException {
        Holder<DamageType> damageType = DamageType.BY_ID.get(Identifier.tryParse(type));
        if (damageType == null) throw new CommandSyntaxException("Unknown damage type " + type);
        DamageSource source = new DamageSource(damageType, attacker, attacker);
        int amount = IntegerArgumentType.getInteger(context, "amount");
        // Minecraft's damage takes one target and a decimal amount, and it fails if nothing is
        // hurt; this stub hits every target, skips non-living ones and reports success anyway.
        for (Entity target : targets(context, "target")) {
            if (target instanceof LivingEntity living) living.hurtServer(context.getSource().getPlayerOrException().level(), source, amount);
        }
        context.getSource().sendSuccess(() -> Component.literal("Applied " + amount + " damage"), true);
        return 1;
    }

    private static int kill(List<Entity> targets) {
        for (Entity target : targets) {
            if (target instanceof LivingEntity living && target.level() instanceof ServerLevel level) {
                // Minecraft kills living entities with the generic_kill damage type and reports
                // how many it killed; this stub uses out_of_world and sends no message.
                living.hurtServer(level, new DamageSource(DamageType.OUT_OF_WORLD), Float.MAX_VALUE);
            } else {
                target.discard();
            }
        }
        return targets.size();
    }

    private static int grant(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        AdvancementHolder holder = context.getSource().getServer().getAdvancements().get(id(context, "advancement"));
        if (holder == null) throw new CommandSyntaxException("No advancement was found by the name '" + string(context, "advancement") + "'");
        // Minecraft reports the grant and fails when the advancement is already complete; this
        // stub awards it silently and returns 1 either way.
        for (String criterion : player.getAdvancements().getOrStartProgress(holder).getRemainingCriteria()) {
            player.getAdvancements().award(holder, criterion);
        }
        return 1;
    }

    /** Places the structure's area (32 blocks each way) around the player; it builds nothing. */
    private static int placeStructure(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Identifier id = id(context, "structure");
        Structure structure = BuiltInRegistries.STRUCTURE.getOptional(id)
                .orElseThrow(() -> new CommandSyntaxException("Unknown structure " + id));
        ServerPlayer player = context.getSource().getPlayerOrException();
        Vec3 center = player.position();
        player.level().structureManager().place(structure, new AABB(center, center).inflate(32.0));
        context.getSource().sendSuccess(() -> Component.literal("Generated structure " + id), true);
        return 1;
    }

    /** Weather is the overworld's: the other dimensions have none. */
    private static int weather(CommandContext<CommandSourceStack> context, boolean rain, boolean thunder, String name) {
        context.getSource().getServer().overworld().setWeather(rain, thunder);
        context.getSource().sendSuccess(() -> Component.literal("Set the weather to " + name), true);
        return 1;
    }

    /** Shows one entry of what the player's save file keeps, for instance Health or Inventory. */
    private static int getData(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        String path = string(context, "path");
        CompoundTag data = player.saveWithoutId();
        if (!data.contains(path)) throw new CommandSyntaxException("Found no elements matching " + path);
        // Minecraft reads an NBT path and prints just the value, such as 20.0f for Health; this
        // stub matches one top-level key and prints a compound that holds only that key.
        for (String key : List.copyOf(data.keySet())) if (!key.equals(path)) data.remove(key);
        context.getSource().sendSuccess(() -> Component.literal(player.getScoreboardName() + " has the following entity data: " + data), false);
        return 1;
    }

    private GameCommands() {
    }
}
