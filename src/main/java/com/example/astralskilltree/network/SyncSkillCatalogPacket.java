/*
 * Carries the server's full skill catalogue to the client as a flat sequence of fields, one record
 * per SkillDefinition. encode and decode must match field for field and in the same order, since
 * nothing in the stream marks where a field begins. decode checks every collection size against
 * fixed limits and every identifier for parse errors, and throws IllegalArgumentException rather
 * than build a partial list. On the client, handle replaces the whole SkillRegistry with the
 * decoded list.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.common.skill.SkillBranch;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillNodeType;
import com.example.astralskilltree.common.skill.SkillRegistry;
import com.example.astralskilltree.common.skill.SkillRequirements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Synchronises the server-side skill catalogue to its clients. The client-side registry is
 * replaced with the complete list from the packet.
 */
public record SyncSkillCatalogPacket(List<SkillDefinition> skills) {
    /**
     * List.copyOf makes the list immutable and throws if the list or any element is null, so later
     * changes to the caller's list cannot reach the packet.
     */
    public SyncSkillCatalogPacket {
        skills = List.copyOf(skills);
    }

    public static void encode(SyncSkillCatalogPacket packet, FriendlyByteBuf buffer) {
        // The skill count comes first, then each skill's fields in the fixed order decode reads
        // them.
        buffer.writeVarInt(packet.skills.size());
        for (SkillDefinition skill : packet.skills) {
            writeId(buffer, skill.id());
            // Branch and type go as enum names of at most 24 characters and are matched again with
            // valueOf on the client.
            buffer.writeUtf(skill.branch().name(), 24);
            buffer.writeUtf(skill.type().name(), 24);
            buffer.writeDouble(skill.x());
            buffer.writeDouble(skill.y());
            buffer.writeVarInt(skill.cost());
            buffer.writeVarInt(skill.maxRank());
            buffer.writeVarInt(skill.level());
            writeIds(buffer, skill.prerequisites());
            writeIds(buffer, skill.alternativePrerequisites());
            SkillRequirements requirements = skill.requirements();
            buffer.writeVarInt(requirements.minPlayerLevel());
            // A presence flag comes before the optional advancement, so a null advancement costs
            // one boolean and no identifier.
            buffer.writeBoolean(requirements.advancement() != null);
            if (requirements.advancement() != null) {
                writeId(buffer, requirements.advancement());
            }
            // Each set is written as a size and then its entries, so the byte order follows the
            // set's iteration order.
            buffer.writeVarInt(requirements.visitedDimensions().size());
            for (ResourceKey<Level> dimension : requirements.visitedDimensions()) {
                writeId(buffer, dimension.identifier());
            }
            buffer.writeVarInt(requirements.defeatedBosses().size());
            for (String boss : requirements.defeatedBosses()) {
                buffer.writeUtf(boss, 128);
            }
            writeIds(buffer, requirements.conflictingSkills());
            writeId(buffer, skill.icon());
            buffer.writeUtf(skill.effect().type(), 64);
            buffer.writeVarInt(skill.effect().values().size());
            // The effect values map is written as key and value pairs after its size, and decode
            // reads it back into a HashMap.
            skill.effect().values().forEach((key, value) -> {
                buffer.writeUtf(key, 64);
                buffer.writeDouble(value);
            });
            buffer.writeVarInt(skill.effect().cooldownTicks());
            writeId(buffer, skill.activationSound());
            buffer.writeUtf(skill.visualEffect(), 64);
            buffer.writeBoolean(skill.major());
        }
    }

    public static SyncSkillCatalogPacket decode(FriendlyByteBuf buffer) {
        // The catalogue must hold 180 to 4096 skills, so a count of 179 or 4097 throws before
        // anything is allocated; the count also sizes the list.
        int count = bounded(buffer.readVarInt(), 180, 4096);
        List<SkillDefinition> skills = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            Identifier id = readId(buffer);
            // valueOf throws IllegalArgumentException on a name the client's enum does not have,
            // which fails the whole decode.
            SkillBranch branch = SkillBranch.valueOf(buffer.readUtf(24));
            SkillNodeType type = SkillNodeType.valueOf(buffer.readUtf(24));
            double x = buffer.readDouble();
            double y = buffer.readDouble();
            int cost = buffer.readVarInt();
            int maxRank = buffer.readVarInt();
            int level = buffer.readVarInt();
            List<Identifier> prerequisites = readIds(buffer);
            List<Identifier> alternatives = readIds(buffer);
            int minimumLevel = buffer.readVarInt();
            // The flag decides whether an identifier follows, and null stands for no advancement.
            Identifier advancement = buffer.readBoolean() ? readId(buffer) : null;
            // At most 128 dimensions, bosses or effect values are accepted per skill; larger
            // counts throw.
            int dimensionCount = bounded(buffer.readVarInt(), 0, 128);
            // Duplicate dimensions or boss names collapse in these sets, so the decoded set can be
            // smaller than the count read.
            Set<ResourceKey<Level>> dimensions = new HashSet<>();
            for (int j = 0; j < dimensionCount; j++) {
                dimensions.add(ResourceKey.create(Registries.DIMENSION, readId(buffer)));
            }
            int bossCount = bounded(buffer.readVarInt(), 0, 128);
            Set<String> bosses = new HashSet<>();
            for (int j = 0; j < bossCount; j++) {
                bosses.add(buffer.readUtf(128));
            }
            List<Identifier> conflicts = readIds(buffer);
            Identifier icon = readId(buffer);
            String effectType = buffer.readUtf(64);
            int valueCount = bounded(buffer.readVarInt(), 0, 128);
            // A repeated key overwrites the earlier value, so the last pair read for a key wins.
            Map<String, Double> values = new HashMap<>();
            for (int j = 0; j < valueCount; j++) {
                values.put(buffer.readUtf(64), buffer.readDouble());
            }
            int cooldownTicks = buffer.readVarInt();
            Identifier sound = readId(buffer);
            String visualEffect = buffer.readUtf(64);
            boolean major = buffer.readBoolean();
            // Rebuilds the definition with the nested requirements and effect records, in the same
            // field order as encode.
            skills.add(new SkillDefinition(id, branch, type, x, y, cost, maxRank, level,
                    prerequisites, alternatives,
                    new SkillRequirements(minimumLevel, advancement, dimensions, bosses, conflicts),
                    icon, new SkillDefinition.SkillEffect(effectType, values, cooldownTicks), sound,
                    visualEffect, major));
        }
        return new SyncSkillCatalogPacket(skills);
    }

    public static void handle(SyncSkillCatalogPacket packet, CustomPayloadEvent.Context context) {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Only the physical client replaces its registry; the whole list is handed over at
            // once.
            SkillRegistry.replaceAll(packet.skills);
        }
    }

    private static void writeId(FriendlyByteBuf buffer, Identifier id) {
        // Identifiers travel as their string form, limited to 256 characters on both write and
        // read.
        buffer.writeUtf(id.toString(), 256);
    }

    private static Identifier readId(FriendlyByteBuf buffer) {
        // tryParse returns null for malformed text, which becomes an exception so a bad identifier
        // aborts decoding.
        Identifier id = Identifier.tryParse(buffer.readUtf(256));
        if (id == null) {
            throw new IllegalArgumentException("Invalid skill catalog identifier");
        }
        return id;
    }

    private static void writeIds(FriendlyByteBuf buffer, List<Identifier> ids) {
        buffer.writeVarInt(ids.size());
        for (Identifier id : ids) {
            writeId(buffer, id);
        }
    }

    private static List<Identifier> readIds(FriendlyByteBuf buffer) {
        // Identifier lists are capped at 256 entries, and the checked count also sizes the list.
        int count = bounded(buffer.readVarInt(), 0, 256);
        List<Identifier> ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ids.add(readId(buffer));
        }
        return ids;
    }

    /**
     * Returns value unchanged when it lies within minimum and maximum, both inclusive; otherwise
     * throws so decoding stops.
     */
    private static int bounded(int value, int minimum, int maximum) {
        if (value < minimum || value > maximum) {
            throw new IllegalArgumentException("Invalid skill catalog collection size " + value);
        }
        return value;
    }
}
