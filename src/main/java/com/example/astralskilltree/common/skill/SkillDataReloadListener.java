/*
 * Loads skill tree nodes from data pack JSON on each resource reload. prepare reads every JSON
 * file under the skills folder in the astral_skill_tree namespace, logging and skipping files that
 * cannot be read or parsed. apply turns each file into a SkillDefinition through parse, which
 * validates fields and uses parseRequirements, stringValues and parseId. The registry is replaced
 * only by an error-free set of at least 180 nodes, and otherwise the previously loaded tree stays
 * active.
 */
package com.example.astralskilltree.common.skill;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.StrictJsonParser;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

public final class SkillDataReloadListener extends SimplePreparableReloadListener<Map<Identifier, JsonElement>> {
    private static final Logger LOGGER = LogUtils.getLogger();

    @Override
    protected Map<Identifier, JsonElement> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        FileToIdConverter converter = FileToIdConverter.json("skills");
        Map<Identifier, JsonElement> result = new HashMap<>();
        for (Map.Entry<Identifier, Resource> entry : converter.listMatchingResources(resourceManager).entrySet()) {
            Identifier id = converter.fileToId(entry.getKey());
            // Files in other namespaces under the same folder are not loaded.
            if (!id.getNamespace().equals("astral_skill_tree")) continue;
            try (Reader reader = entry.getValue().openAsReader()) {
                result.put(id, StrictJsonParser.parse(reader));
            } catch (IOException | JsonParseException exception) {
                // A broken file is only logged and the other files still load, but the missing
                // node counts against the 180-node minimum in apply.
                LOGGER.error("Could not parse Astral Skill Tree file {}", id, exception);
            }
        }
        return result;
    }

    @Override
    protected void apply(Map<Identifier, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profiler) {
        List<SkillDefinition> parsed = new ArrayList<>(objects.size());
        // JsonParseException is a RuntimeException, so one invalid node sends control to the catch
        // below and abandons the whole batch. The registry is never partly replaced.
        try {
            for (Map.Entry<Identifier, JsonElement> entry : objects.entrySet()) {
                // convertToJsonObject throws if a file's top level is not a JSON object.
                parsed.add(parse(entry.getKey(), GsonHelper.convertToJsonObject(entry.getValue(), "skill")));
            }
            // With fewer than 180 nodes, for example 179 files, nothing is replaced and the
            // existing tree is kept.
            if (parsed.size() < 180) {
                LOGGER.warn("Found only {} skill JSON files; retaining the built-in 180-node tree", parsed.size());
                return;
            }
            SkillRegistry.replaceAll(parsed);
            LOGGER.info("Loaded {} Astral Skill Tree nodes from data packs", parsed.size());
        } catch (RuntimeException exception) {
            LOGGER.error("Astral Skill Tree data reload failed; retaining the last valid tree", exception);
        }
    }

    /**
     * Builds one node from its JSON. Fields read without a default (branch, type, position, cost,
     * icon, effect) are required, and GsonHelper throws if one is missing or has the wrong type.
     * The range checks run after reading so each message can name the file.
     */
    private static SkillDefinition parse(Identifier fileId, JsonObject json) {
        // With no id field the file's id is used, so skills/fire/ember.json in astral_skill_tree
        // becomes astral_skill_tree:fire/ember.
        Identifier id = parseId(GsonHelper.getAsString(json, "id", fileId.toString()));
        SkillBranch branch = SkillBranch.fromJson(GsonHelper.getAsString(json, "branch"));
        SkillNodeType type = SkillNodeType.fromJson(GsonHelper.getAsString(json, "type"));
        JsonObject position = GsonHelper.getAsJsonObject(json, "position");
        double x = GsonHelper.getAsDouble(position, "x");
        double y = GsonHelper.getAsDouble(position, "y");
        int cost = GsonHelper.getAsInt(json, "cost");
        int maxRank = GsonHelper.getAsInt(json, "max_rank", 1);
        int level = GsonHelper.getAsInt(json, "level", 1);

        // NaN or infinite coordinates are rejected before they can reach the stored position.
        if (!Double.isFinite(x) || !Double.isFinite(y)) throw new JsonParseException(fileId + " has a non-finite position");
        if (cost < 1) throw new JsonParseException(fileId + " has a cost below 1");
        if (maxRank < 1) throw new JsonParseException(fileId + " has max_rank below 1");
        if (level < 1) throw new JsonParseException(fileId + " has a level below 1");

        List<Identifier> requires = new ArrayList<>();
        // Unlike requires_any, requires must be a JSON array, and a single string is not accepted
        // here.
        if (json.has("requires")) json.getAsJsonArray("requires")
            .forEach(element -> requires.add(parseId(element.getAsString())));
        List<Identifier> requiresAny = new ArrayList<>();
        for (JsonElement value : stringValues(json, "requires_any")) requiresAny.add(parseId(value.getAsString()));

        // A missing requirements object is parsed as an empty one, which gives every default.
        SkillRequirements requirements = parseRequirements(
            json.has("requirements") ? json.getAsJsonObject("requirements") : new JsonObject());
        Identifier icon = parseId(GsonHelper.getAsString(json, "icon"));

        JsonObject effectJson = GsonHelper.getAsJsonObject(json, "effect");
        String effectType = GsonHelper.getAsString(effectJson, "type");
        int cooldown = GsonHelper.getAsInt(effectJson, "cooldown_ticks", 0);
        // The effect type must be one that SkillRegistry supports, or the node and with it the
        // whole reload is rejected.
        if (!SkillRegistry.supportsEffectType(effectType)) throw new JsonParseException(fileId + " uses unsupported effect type " + effectType);
        if (cooldown < 0) throw new JsonParseException(fileId + " has a negative cooldown");
        Map<String, Double> values = new HashMap<>();
        // Each numeric field other than type and cooldown_ticks becomes an effect value, and
        // strings, booleans, arrays and objects are skipped without error. For
        // {"type":"t","amount":2.5,"label":"a"} only amount=2.5 is stored.
        effectJson.entrySet().forEach(entry -> {
            if (!entry.getKey().equals("type") && !entry.getKey().equals("cooldown_ticks")
                && entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isNumber()) {
                double effectValue = entry.getValue().getAsDouble();
                // A literal outside the double range, such as 1e400, reads as infinity and is
                // rejected here.
                if (!Double.isFinite(effectValue))
                    throw new JsonParseException(fileId + " has a non-finite effect value " + entry.getKey());
                values.put(entry.getKey(), effectValue);
            }
        });

        Identifier sound = parseId(GsonHelper.getAsString(json, "activation_sound",
            "minecraft:block.amethyst_block.chime"));
        String visual = GsonHelper.getAsString(json, "visual_effect", "spark");
        // When major is absent, KEYSTONE, LEGENDARY and TRANSFORMATION nodes default to major and
        // every other type does not.
        boolean major = GsonHelper.getAsBoolean(json, "major",
            type == SkillNodeType.KEYSTONE || type == SkillNodeType.LEGENDARY || type == SkillNodeType.TRANSFORMATION);

        return new SkillDefinition(id, branch, type, x, y, cost, maxRank, level, requires, requiresAny, requirements,
            icon, new SkillDefinition.SkillEffect(effectType, values, cooldown), sound, visual, major);
    }

    /**
     * Reads optional gating conditions, and every field has a default. An empty object yields
     * level 0, no advancement, and empty dimension, boss and conflict collections.
     */
    private static SkillRequirements parseRequirements(JsonObject json) {
        int minLevel = GsonHelper.getAsInt(json, "min_player_level", 0);
        Identifier advancement = json.has("advancement") ? parseId(json.get("advancement").getAsString()) : null;
        Set<ResourceKey<Level>> dimensions = new HashSet<>();
        for (JsonElement value : stringValues(json, "visited_dimensions")) {
            // Each entry becomes a dimension key, for example minecraft:the_nether.
            dimensions.add(ResourceKey.create(Registries.DIMENSION, parseId(value.getAsString())));
        }
        Set<String> bosses = new HashSet<>();
        for (JsonElement value : stringValues(json, "defeated_bosses")) bosses.add(value.getAsString());
        List<Identifier> conflicts = new ArrayList<>();
        for (JsonElement value : stringValues(json, "conflicting_skills")) conflicts.add(parseId(value.getAsString()));
        return new SkillRequirements(minLevel, advancement, dimensions, bosses, conflicts);
    }

    /**
     * Accepts a field given as one string or as an array. An absent field gives an empty list, "a"
     * gives a one-element list, and a number or object throws. Array elements are not checked
     * here, so each caller's getAsString handles them.
     */
    private static List<JsonElement> stringValues(JsonObject json, String field) {
        if (!json.has(field)) return List.of();
        JsonElement value = json.get(field);
        if (value.isJsonArray()) {
            List<JsonElement> values = new ArrayList<>();
            value.getAsJsonArray().forEach(values::add);
            return values;
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) return List.of(value);
        throw new JsonParseException(field + " must be a string or an array of strings");
    }

    /**
     * Turns a malformed identifier into a JsonParseException, so it is handled like any other node
     * error instead of surfacing later as null.
     */
    private static Identifier parseId(String value) {
        Identifier id = Identifier.tryParse(value);
        if (id == null) throw new JsonParseException("Invalid resource location: " + value);
        return id;
    }
}
