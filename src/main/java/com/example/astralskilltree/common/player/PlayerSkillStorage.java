/*
 * Converts a `PlayerSkillData` to a `CompoundTag` and back. `save` writes the scalar counters,
 * then writes each collection as a `ListTag` of small compound entries keyed by "Id", and writes
 * positions as prefixed dimension and packed-long pairs. `load` first clears the data, then reads
 * every key with a fallback value, skips entries whose id fails to parse or whose value falls
 * outside its range, and finally works out the archetype lock. Because every read has a fallback,
 * a tag that is missing any key still loads.
 */
package com.example.astralskilltree.common.player;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class PlayerSkillStorage {
    public static CompoundTag save(PlayerSkillData data) {
        CompoundTag root = new CompoundTag();
        // `load` never reads this version number.
        root.putInt("DataVersion", 8);
        root.putInt("SkillPoints", data.skillPoints());
        root.putInt("TotalEarned", data.totalEarned());
        root.putInt("SpentPoints", data.spentPoints());
        root.putInt("SkillExperience", data.skillExperience());
        root.putInt("SkillExperienceGoal", data.skillExperienceGoal());
        root.putInt("LastRecordedLevel", data.lastRecordedLevel());
        root.putInt("Mana", data.mana());
        root.putInt("Souls", data.souls());
        root.putString("Archetype", data.archetype().name());
        root.putBoolean("ArchetypeLocked", data.archetypeLocked());
        // A transformation is written only with a positive end tick, and `load` applies the same
        // test, so a zero or missing end tick drops the transformation both ways.
        if (data.activeTransformation() != null && data.transformationUntil() > 0L) {
            root.putString("ActiveTransformation", data.activeTransformation().toString());
            root.putLong("TransformationUntil", data.transformationUntil());
        }
        ListTag skills = new ListTag();
        // Ranks are written in map iteration order; `load` puts them back into a map, so their
        // order does not matter.
        data.ranks().forEach((id, rank) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Id", id.toString());
            entry.putInt("Rank", rank);
            skills.add(entry);
        });
        root.put("Skills", skills);
        ListTag cooldowns = new ListTag();
        // Every cooldown is written, including ones that have already expired; on login,
        // `sanitizeCooldowns` is called with the current game time.
        data.mutableCooldowns().forEach((id, until) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Id", id.toString());
            entry.putLong("Until", until);
            cooldowns.add(entry);
        });
        root.put("Cooldowns", cooldowns);
        ListTag loadout = new ListTag();
        // Sorting by slot makes the output stable: slots assigned as 2 then 0 are always written
        // as 0 then 2.
        data.abilityLoadout().entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(assignment -> {
            CompoundTag entry = new CompoundTag();
            entry.putInt("Slot", assignment.getKey());
            entry.putString("Id", assignment.getValue().toString());
            loadout.add(entry);
        });
        root.put("AbilityLoadout", loadout);
        ListTag builds = new ListTag();
        // Each build becomes a compound holding its slot and a nested skill list, in the same
        // Id/Rank shape as the top-level skills.
        data.savedBuilds().forEach((slot, build) -> {
            CompoundTag buildTag = new CompoundTag();
            buildTag.putInt("Slot", slot);
            ListTag buildSkills = new ListTag();
            build.forEach((id, rank) -> {
                CompoundTag entry = new CompoundTag();
                entry.putString("Id", id.toString());
                entry.putInt("Rank", rank);
                buildSkills.add(entry);
            });
            buildTag.put("Skills", buildSkills);
            builds.add(buildTag);
        });
        root.put("SavedBuilds", builds);
        ListTag history = new ListTag();
        // The list is written in the history's iteration order, which `load` rebuilds by walking
        // backwards.
        data.learningHistory().forEach(id -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Id", id.toString());
            history.add(entry);
        });
        root.put("LearningHistory", history);
        ListTag families = new ListTag();
        data.activatedAbilityFamilies().forEach(family -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Id", family);
            families.add(entry);
        });
        root.put("ActivatedAbilityFamilies", families);
        root.putLong("LastDamageTick", data.lastDamageTick());
        root.putLong("LastAbilityActivationTick", data.lastAbilityActivationTick());
        ListTag dimensions = new ListTag();
        data.visitedDimensions().forEach(key -> {
            CompoundTag entry = new CompoundTag();
            // Only the identifier of a dimension key is stored; `load` recreates the key under the
            // dimension registry.
            entry.putString("Id", key.identifier().toString());
            dimensions.add(entry);
        });
        root.put("VisitedDimensions", dimensions);
        ListTag bosses = new ListTag();
        data.defeatedBosses().forEach(id -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Id", id);
            bosses.add(entry);
        });
        root.put("DefeatedBosses", bosses);
        ListTag structures = new ListTag();
        data.discoveredStructures().forEach(id -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Id", id.toString());
            structures.add(entry);
        });
        root.put("DiscoveredStructures", structures);
        ListTag advancements = new ListTag();
        data.completedAdvancements().forEach(id -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Id", id.toString());
            advancements.add(entry);
        });
        root.put("CompletedAdvancements", advancements);
        ListTag statistics = new ListTag();
        data.statistics().forEach((id, value) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Id", id);
            entry.putLong("Value", value);
            statistics.add(entry);
        });
        root.put("AstralStatistics", statistics);
        ListTag completedQuests = new ListTag();
        data.completedQuests().forEach(id -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Id", id);
            completedQuests.add(entry);
        });
        root.put("CompletedArchetypeQuests", completedQuests);
        // `putPosition` leaves out a pair whenever its dimension or position is null.
        putPosition(root, "Death", data.lastDeathDimension(), data.lastDeathPosition());
        putPosition(root, "Portal", data.lastPortalDimension(), data.lastPortalPosition());
        putPosition(root, "Tracked", data.trackedDimension(), data.trackedPosition());
        return root;
    }

    public static void load(PlayerSkillData data, CompoundTag root) {
        // `load` only adds entries, so clearing first keeps anything absent from the tag from
        // surviving from earlier state.
        data.clearForLoad();
        // Counters default to 0 except the experience goal, which defaults to 100; the login
        // handler then overwrites the goal from config.
        data.setCounters(
                root.getInt("SkillPoints").orElse(0),
                root.getInt("TotalEarned").orElse(0),
                root.getInt("SpentPoints").orElse(0),
                root.getInt("SkillExperience").orElse(0),
                root.getInt("SkillExperienceGoal").orElse(100),
                root.getInt("LastRecordedLevel").orElse(0),
                root.getInt("Mana").orElse(0),
                root.getInt("Souls").orElse(0));
        try {
            // `valueOf` throws on a name that is not a constant, and the catch falls back to
            // HYBRID; a missing key also reads as HYBRID.
            data.setArchetype(Archetype.valueOf(root.getString("Archetype").orElse("HYBRID")));
        } catch (IllegalArgumentException ignored) {
            data.setArchetype(Archetype.HYBRID);
        }

        ListTag skills = root.getList("Skills").orElseGet(ListTag::new);
        for (int i = 0; i < skills.size(); i++) {
            // A non-compound element reads as empty, so it fails the id or rank check and is
            // skipped; a rank of 0 or below is also dropped.
            CompoundTag entry = skills.getCompoundOrEmpty(i);
            Identifier id = Identifier.tryParse(entry.getString("Id").orElse(""));
            int rank = entry.getInt("Rank").orElse(0);
            if (id != null && rank > 0) data.mutableRanks().put(id, rank);
        }
        ListTag cooldowns = root.getList("Cooldowns").orElseGet(ListTag::new);
        for (int i = 0; i < cooldowns.size(); i++) {
            CompoundTag entry = cooldowns.getCompoundOrEmpty(i);
            Identifier id = Identifier.tryParse(entry.getString("Id").orElse(""));
            // Cooldowns are kept even when "Until" is missing, with 0 as the end tick.
            if (id != null) data.mutableCooldowns().put(id, entry.getLong("Until").orElse(0L));
        }
        Identifier activeTransformation = Identifier.tryParse(root.getString("ActiveTransformation").orElse(""));
        long transformationUntil = root.getLong("TransformationUntil").orElse(0L);
        if (activeTransformation != null && transformationUntil > 0L) data.setTransformation(activeTransformation, transformationUntil);
        ListTag loadout = root.getList("AbilityLoadout").orElseGet(ListTag::new);
        for (int i = 0; i < loadout.size(); i++) {
            CompoundTag entry = loadout.getCompoundOrEmpty(i);
            int slot = entry.getInt("Slot").orElse(-1);
            Identifier id = Identifier.tryParse(entry.getString("Id").orElse(""));
            // Only slots in the range from 0 up to but excluding `MAX_ABILITY_SLOTS` are accepted;
            // a missing slot reads as -1 and is rejected.
            if (slot >= 0 && slot < PlayerSkillData.MAX_ABILITY_SLOTS && id != null) data.mutableAbilityLoadout().put(slot, id);
        }
        ListTag builds = root.getList("SavedBuilds").orElseGet(ListTag::new);
        for (int i = 0; i < builds.size(); i++) {
            CompoundTag buildTag = builds.getCompoundOrEmpty(i);
            int slot = buildTag.getInt("Slot").orElse(-1);
            // A build whose slot is out of range is skipped entirely, including all of its skills.
            if (slot < 0 || slot >= PlayerSkillData.MAX_SAVED_BUILDS) continue;
            Map<Identifier, Integer> build = new HashMap<>();
            ListTag buildSkills = buildTag.getList("Skills").orElseGet(ListTag::new);
            for (int j = 0; j < buildSkills.size(); j++) {
                CompoundTag entry = buildSkills.getCompoundOrEmpty(j);
                Identifier id = Identifier.tryParse(entry.getString("Id").orElse(""));
                int rank = entry.getInt("Rank").orElse(0);
                if (id != null && rank > 0) build.put(id, rank);
            }
            // The copy stored is immutable, and a build with no valid skills is still stored as an
            // empty map.
            data.mutableSavedBuilds().put(slot, Map.copyOf(build));
        }
        // Walk backwards so addFirst keeps the saved order.
        ListTag history = root.getList("LearningHistory").orElseGet(ListTag::new);
        for (int i = history.size() - 1; i >= 0; i--) {
            Identifier id = Identifier.tryParse(history.getCompoundOrEmpty(i).getString("Id").orElse(""));
            if (id != null) data.mutableLearningHistory().addFirst(id);
        }
        ListTag families = root.getList("ActivatedAbilityFamilies").orElseGet(ListTag::new);
        for (int i = 0; i < families.size(); i++) {
            String family = families.getCompoundOrEmpty(i).getString("Id").orElse("");
            // Blank family names are skipped.
            if (!family.isBlank()) data.mutableActivatedAbilityFamilies().add(family);
        }
        // A missing tick falls back to `Long.MIN_VALUE`, not 0.
        data.setActivityTicks(
                root.getLong("LastDamageTick").orElse(Long.MIN_VALUE),
                root.getLong("LastAbilityActivationTick").orElse(Long.MIN_VALUE));
        ListTag dimensions = root.getList("VisitedDimensions").orElseGet(ListTag::new);
        for (int i = 0; i < dimensions.size(); i++) {
            Identifier id = Identifier.tryParse(dimensions.getCompoundOrEmpty(i).getString("Id").orElse(""));
            if (id != null) data.mutableVisitedDimensions().add(ResourceKey.create(Registries.DIMENSION, id));
        }
        ListTag bosses = root.getList("DefeatedBosses").orElseGet(ListTag::new);
        for (int i = 0; i < bosses.size(); i++) {
            // Unlike the other lists, nothing is checked here, so an entry without "Id" still adds
            // its fallback string.
            data.mutableDefeatedBosses().add(bosses.getCompoundOrEmpty(i).getString("Id").orElse(""));
        }
        ListTag structures = root.getList("DiscoveredStructures").orElseGet(ListTag::new);
        for (int i = 0; i < structures.size(); i++) {
            Identifier id = Identifier.tryParse(structures.getCompoundOrEmpty(i).getString("Id").orElse(""));
            if (id != null) data.mutableDiscoveredStructures().add(id);
        }
        ListTag advancements = root.getList("CompletedAdvancements").orElseGet(ListTag::new);
        for (int i = 0; i < advancements.size(); i++) {
            Identifier id = Identifier.tryParse(advancements.getCompoundOrEmpty(i).getString("Id").orElse(""));
            if (id != null) data.mutableCompletedAdvancements().add(id);
        }
        ListTag statistics = root.getList("AstralStatistics").orElseGet(ListTag::new);
        for (int i = 0; i < statistics.size(); i++) {
            CompoundTag entry = statistics.getCompoundOrEmpty(i);
            String id = entry.getString("Id").orElse("");
            long value = entry.getLong("Value").orElse(0L);
            // Only statistics with a non-blank id and a positive value are kept; zero or negative
            // counts are dropped.
            if (!id.isBlank() && value > 0L) data.mutableStatistics().put(id, value);
        }
        ListTag completedQuests = root.getList("CompletedArchetypeQuests").orElseGet(ListTag::new);
        for (int i = 0; i < completedQuests.size(); i++) {
            String id = completedQuests.getCompoundOrEmpty(i).getString("Id").orElse("");
            if (!id.isBlank()) data.mutableCompletedQuests().add(id);
        }
        // The boolean only chooses between the death setter and the portal setter; the tracked
        // position needs its own loader.
        loadPosition(root, "Death", data, true);
        loadPosition(root, "Portal", data, false);
        loadTrackedPosition(root, data);
        // The lock is set when the stored flag is true, or when any rank or completed quest was
        // loaded, so a tag with skills locks even if its flag is false.
        data.setArchetypeLocked(root.getBoolean("ArchetypeLocked").orElse(false) || !data.ranks().isEmpty() || !data.completedQuests().isEmpty());
    }

    private static void putPosition(CompoundTag root, String prefix, ResourceKey<Level> dimension, BlockPos pos) {
        // Both parts are needed, and `load` likewise requires both keys before reading either.
        if (dimension == null || pos == null) return;
        root.putString(prefix + "Dimension", dimension.identifier().toString());
        // `asLong` packs the coordinates into one long, which `BlockPos.of` unpacks on load.
        root.putLong(prefix + "Position", pos.asLong());
    }

    private static void loadPosition(CompoundTag root, String prefix, PlayerSkillData data, boolean death) {
        // If either key is missing, the position is left as `clearForLoad` set it.
        if (!root.contains(prefix + "Dimension") || !root.contains(prefix + "Position")) return;
        Identifier id = Identifier.tryParse(root.getString(prefix + "Dimension").orElse(""));
        // An unparseable dimension skips the whole position, even when the packed position is
        // present.
        if (id == null) return;
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, id);
        BlockPos pos = BlockPos.of(root.getLong(prefix + "Position").orElse(0L));
        if (death) data.setDeath(dimension, pos);
        else data.setPortal(dimension, pos);
    }

    private static void loadTrackedPosition(CompoundTag root, PlayerSkillData data) {
        // Follows the same rules as `loadPosition`, with fixed "Tracked" keys and the tracked
        // setter.
        if (!root.contains("TrackedDimension") || !root.contains("TrackedPosition")) return;
        Identifier id = Identifier.tryParse(root.getString("TrackedDimension").orElse(""));
        if (id == null) return;
        data.setTracked(
                ResourceKey.create(Registries.DIMENSION, id),
                BlockPos.of(root.getLong("TrackedPosition").orElse(0L)));
    }

    /**
     * The class holds only static methods and is never instantiated.
     */
    private PlayerSkillStorage() {
    }
}
