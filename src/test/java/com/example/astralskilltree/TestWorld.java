package com.example.astralskilltree;

import com.example.astralskilltree.client.ClientSkillState;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.player.PlayerSkillProvider;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.network.NetworkHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.PacketDistributor;
import standin.Game;

/**
 * A singleplayer world opened through the launcher's own code (the mod loaded once per test run), with a new
 * player each time; it records what the player sees and runs the launcher's typed lines.
 */
public final class TestWorld implements AutoCloseable {
    /**
     * One directory for the whole test run: every open() without arguments uses it, so data
     * written there, such as the test data pack, stays for the worlds opened after.
     */
    public static final Path GAME_DIR = temporaryDirectory();
    /**
     * Matches a position with an optional size, e.g. " at 10,20 40x16" gives groups 10, 20, 40 and
     * 16; positions may be negative, sizes may not.
     */
    private static final Pattern AT = Pattern.compile(" at (-?\\d+),(-?\\d+)(?: (\\d+)x(\\d+))?");
    /**
     * Counts open() calls so each world in the shared directory gets a new player: Player1,
     * Player2 and so on.
     */
    private static int players;
    private final List<String> seen = new ArrayList<>();
    private final Game game;

    private TestWorld(Path gameDir, String name) {
        game = Game.open(gameDir, name, seen::add);
    }

    public static TestWorld open() {
        return new TestWorld(GAME_DIR, "Player" + ++players);
    }

    public static TestWorld open(Path gameDir, String name) {
        return new TestWorld(gameDir, name);
    }

    private static Path temporaryDirectory() {
        try {
            return Files.createTempDirectory("astral-game");
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    /** Runs launcher lines and returns what the player saw meanwhile. */
    public List<String> run(String... lines) {
        // Lines seen before this call are skipped, so only output caused by these lines is
        // returned.
        int from = seen.size();
        for (String line : lines) game.run(line);
        // Copied because seen keeps growing, and a subList view fails once its backing list
        // changes size.
        return List.copyOf(seen.subList(from, seen.size()));
    }

    /** Draws the screen (or HUD) and returns the centre of the first text, image or widget line containing the needle. */
    public int[] find(String needle) {
        for (String line : run("screen")) {
            Matcher at = AT.matcher(line);
            // A line that contains the needle but gives no position is passed over.
            if (line.contains(needle) && at.find()) {
                int x = Integer.parseInt(at.group(1));
                int y = Integer.parseInt(at.group(2));
                // With a size the centre is taken, halves rounded down: at 10,20 40x16 gives
                // 30,28.
                return at.group(3) == null ? new int[] {x, y} : new int[] {x + Integer.parseInt(at.group(3)) / 2, y + Integer.parseInt(at.group(4)) / 2};
            }
        }
        throw new AssertionError("Nothing on screen contains " + needle);
    }

    /** Clicks the first text, image or widget containing the needle and returns what the player saw. */
    public List<String> click(String needle) {
        int[] at = find(needle);
        // find draws the screen itself first, so the returned lines hold only what the click
        // caused.
        return run("click " + at[0] + " " + at[1]);
    }

    /** Clicks a skill's node on the tree screen. */
    public List<String> clickNode(String path) {
        // A node is matched by "/skills/<path>.png" appearing in its screen line.
        return click("/skills/" + path + ".png");
    }

    /** Sends a packet from the client, delivers it with a tick and returns what the player saw meanwhile. */
    public List<String> send(Object packet) {
        NetworkHandler.CHANNEL.send(packet, PacketDistributor.SERVER.noArg());
        return run("tick");
    }

    /** Sends a packet from the client, delivers it with a tick and returns the result key the client got. */
    public String result(Object packet) {
        send(packet);
        return result();
    }

    /** The key of the last action result the client got, without the mod's prefix. */
    public String result() {
        // For example "message.astral_skill_tree.x" gives "x"; a key without the prefix comes back
        // unchanged.
        return ClientSkillState.lastResultKey().replace("message.astral_skill_tree.", "");
    }

    /** The first living entity other than the player within six blocks of it: the mob a test summoned. */
    public LivingEntity mob() {
        // inflate grows the box by six blocks on every side; get(0) throws
        // IndexOutOfBoundsException when no other living entity is inside.
        return player().level().getEntitiesOfClass(LivingEntity.class, player().getBoundingBox().inflate(6.0), entity -> entity != player()).get(0);
    }

    public ServerPlayer player() {
        return game.player();
    }

    public PlayerSkillData data() {
        // null when the provider has no skill data for this player.
        return PlayerSkillProvider.get(game.player()).orElse(null);
    }

    /** Whether the player has completed one of the mod's advancements. */
    public boolean advancementDone(String path) {
        ServerPlayer player = game.player();
        // The advancement is looked up in the mod's namespace, as skill(path) builds it.
        return player.getAdvancements().getOrStartProgress(player.getServer().getAdvancements().get(skill(path))).isDone();
    }

    public Game game() {
        return game;
    }

    public Minecraft client() {
        return game.client();
    }

    /** A skill's data-pack JSON file, in the format SkillDataReloadListener reads. */
    public static JsonObject skillJson(SkillDefinition skill) {
        JsonObject json = new JsonObject();
        json.addProperty("id", skill.id().toString());
        json.addProperty("branch", skill.branch().id());
        json.addProperty("type", skill.type().name());
        JsonObject position = new JsonObject();
        position.addProperty("x", skill.x());
        position.addProperty("y", skill.y());
        json.add("position", position);
        json.addProperty("cost", skill.cost());
        json.addProperty("max_rank", skill.maxRank());
        json.addProperty("level", skill.level());
        // Both prerequisite lists are always written, as [] when empty.
        json.add("requires", ids(skill.prerequisites()));
        json.add("requires_any", ids(skill.alternativePrerequisites()));
        JsonObject requirements = new JsonObject();
        requirements.addProperty("min_player_level", skill.requirements().minPlayerLevel());
        // A skill without an advancement gets no advancement key rather than a JSON null.
        if (skill.requirements().advancement() != null) requirements.addProperty("advancement", skill.requirements().advancement().toString());
        // Dimensions are written as the identifier of their key.
        requirements.add("visited_dimensions", ids(skill.requirements().visitedDimensions().stream().map(ResourceKey::identifier).toList()));
        JsonArray bosses = new JsonArray();
        skill.requirements().defeatedBosses().forEach(bosses::add);
        requirements.add("defeated_bosses", bosses);
        requirements.add("conflicting_skills", ids(skill.requirements().conflictingSkills()));
        json.add("requirements", requirements);
        json.addProperty("icon", skill.icon().toString());
        JsonObject effect = new JsonObject();
        effect.addProperty("type", skill.effect().type());
        effect.addProperty("cooldown_ticks", skill.effect().cooldownTicks());
        // Effect values sit flat beside type and cooldown_ticks; a value with either name replaces
        // it, since a JsonObject keeps one entry per key.
        skill.effect().values().forEach(effect::addProperty);
        json.add("effect", effect);
        return json;
    }

    /** The files of the data pack "test" in the game directory, emptied. */
    public static Path emptySkillPack(Path gameDir) {
        Path skills = gameDir.resolve("datapacks/test/data/astral_skill_tree/skills");
        try {
            // Only plain files and empty folders can be deleted; a folder with content makes
            // Files.delete throw, rethrown unchecked.
            if (Files.isDirectory(skills)) {
                try (Stream<Path> files = Files.list(skills)) {
                    for (Path file : files.toList()) Files.delete(file);
                }
            }
            // Creates any missing parent folders too; an existing folder is kept as it is.
            return Files.createDirectories(skills);
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    /** Replaces the files of the data pack "test" with these skills. */
    public static void writeSkillPack(Path gameDir, List<JsonObject> files) {
        Path skills = emptySkillPack(gameDir);
        try {
            for (JsonObject file : files) {
                // Named after the id's path alone, so ids differing only in namespace write the
                // same file and the last one wins.
                Files.writeString(skills.resolve(Identifier.parse(file.get("id").getAsString()).getPath() + ".json"), file.toString());
            }
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    private static JsonArray ids(List<Identifier> ids) {
        JsonArray array = new JsonArray();
        ids.forEach(id -> array.add(id.toString()));
        return array;
    }

    public static Identifier skill(String path) {
        return Identifier.fromNamespaceAndPath("astral_skill_tree", path);
    }

    @Override
    public void close() {
        // Opening the world in try-with-resources makes this run even when a test fails.
        game.stop();
    }
}
