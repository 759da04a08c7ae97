/*
 * Holds the global set of skill definitions, generates the built-in layout, and validates any
 * replacement set before swapping it in. installDefaults builds one curved spoke of fifteen nodes
 * per branch through createNode and effectFor, records their effect types, then hands the list to
 * replaceAll. replaceAll checks the size, that ids are unique, that every referenced skill exists
 * and that prerequisite chains have no cycles. Only after all checks pass are SKILLS and the
 * derived SkillTree replaced. Mutators are synchronized on the class, while readers go straight to
 * the map or the volatile tree.
 */
package com.example.astralskilltree.common.skill;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class SkillRegistry {
    /**
     * Keyed by skill id; the LinkedHashMap keeps the insertion order of the last accepted set, so
     * all() lists skills in that order.
     */
    private static final Map<Identifier, SkillDefinition> SKILLS = new LinkedHashMap<>();
    /**
     * Filled only by installDefaults from the generated nodes and never cleared here, so a set
     * given to replaceAll adds no effect types of its own.
     */
    private static final Set<String> SUPPORTED_EFFECT_TYPES = new HashSet<>();
    /**
     * Rebuilt from SKILLS on every successful replaceAll; volatile so tree() sees the new instance
     * without taking the class lock. It stays empty until the first install.
     */
    private static volatile SkillTree tree = new SkillTree(List.of());

    public static synchronized void bootstrap() {
        // Only the first call installs anything; once any skill is present, later calls leave the
        // current set untouched, including one loaded through replaceAll.
        if (!SKILLS.isEmpty()) return;
        installDefaults();
    }

    public static synchronized void resetDefaults() {
        // Unlike bootstrap, this reinstalls the generated set even when skills are already loaded.
        SKILLS.clear();
        installDefaults();
    }

    public static synchronized void replaceAll(Collection<SkillDefinition> definitions) {
        // The minimum equals the generated default set of 180 nodes, so smaller data is refused
        // before any other check runs.
        if (definitions.size() < 180) {
            throw new IllegalArgumentException("Astral skill data must contain at least 180 nodes, got " + definitions.size());
        }

        Map<Identifier, SkillDefinition> replacement = new LinkedHashMap<>();
        for (SkillDefinition definition : definitions) {
            // put returns the earlier entry for a repeated id, which is how a duplicate is
            // detected.
            if (replacement.put(definition.id(), definition) != null) {
                throw new IllegalArgumentException("Duplicate skill id " + definition.id());
            }
        }

        // Every id referenced as a prerequisite, an alternative prerequisite or a conflict must
        // name a skill in the same new set; the current registry contents are not consulted.
        for (SkillDefinition definition : replacement.values()) {
            for (Identifier prerequisite : definition.prerequisites()) {
                if (!replacement.containsKey(prerequisite)) {
                    throw new IllegalArgumentException(definition.id() + " requires missing skill " + prerequisite);
                }
            }
            for (Identifier prerequisite : definition.alternativePrerequisites()) {
                if (!replacement.containsKey(prerequisite)) {
                    throw new IllegalArgumentException(definition.id() + " alternatively requires missing skill " + prerequisite);
                }
            }
            for (Identifier conflict : definition.requirements().conflictingSkills()) {
                if (!replacement.containsKey(conflict)) {
                    throw new IllegalArgumentException(definition.id() + " conflicts with missing skill " + conflict);
                }
            }
        }

        // visiting marks ids on the current depth-first path, and visited marks ids already proven
        // cycle-free, so each id is fully explored at most once across all roots.
        Set<Identifier> visiting = new HashSet<>();
        Set<Identifier> visited = new HashSet<>();
        for (Identifier id : replacement.keySet()) {
            validateAcyclic(id, replacement, visiting, visited);
        }

        // Reached only when every check passed; any exception above leaves SKILLS and tree as they
        // were.
        SKILLS.clear();
        SKILLS.putAll(replacement);
        // Built from the accepted values, so after a swap the tree holds the same definitions as
        // SKILLS.
        tree = new SkillTree(SKILLS.values());
    }

    /**
     * Depth-first search over ordinary prerequisites only; alternative prerequisites and conflicts
     * are not followed. Meeting an id still in visiting means the path has come back to itself,
     * e.g. A requires B and B requires A throws on the second visit to A. definitions.get cannot
     * return null here, because replaceAll has already checked that every prerequisite exists.
     */
    private static void validateAcyclic(
        Identifier id,
        Map<Identifier, SkillDefinition> definitions,
        Set<Identifier> visiting,
        Set<Identifier> visited
    ) {
        if (visited.contains(id)) return;
        if (!visiting.add(id)) {
            throw new IllegalArgumentException("Cyclic skill dependency involving " + id);
        }
        SkillDefinition definition = definitions.get(id);
        for (Identifier prerequisite : definition.prerequisites()) {
            validateAcyclic(prerequisite, definitions, visiting, visited);
        }
        // Moving the id from visiting to visited after its children lets a later path reach it
        // again, as in a diamond, without being mistaken for a cycle.
        visiting.remove(id);
        visited.add(id);
    }

    private static void installDefaults() {
        List<SkillDefinition> generated = new ArrayList<>(180);
        // The 30-degree step, the wrap to the previous branch in createNode and the 180-node
        // minimum all assume twelve branches, one per row of NAMED_SKILLS.
        SkillBranch[] branches = SkillBranch.values();
        for (int branchIndex = 0; branchIndex < branches.length; branchIndex++) {
            SkillBranch branch = branches[branchIndex];
            // Branch 0 points along negative y (-90 degrees), and each following branch turns 30
            // degrees further.
            double angle = Math.toRadians(branchIndex * 30.0 - 90.0);

            // Each branch is a curved spoke of 15 nodes radiating outwards from the centre.
            for (int index = 0; index < 15; index++) {
                // The first five nodes take their path from NAMED_SKILLS; later ones are named
                // from the branch id, so index 5 becomes the branch id plus _node_6. skillId
                // builds the same names and must stay in step.
                String path = index < 5 ? NAMED_SKILLS[branchIndex][index] : branch.id() + "_node_" + (index + 1);
                Identifier id = Identifier.fromNamespaceAndPath("astral_skill_tree", path);
                // Nodes sit 73 units apart starting 150 from the centre, so index 14 lies 150 + 14
                // * 73 = 1172 out.
                double radius = 150.0 + index * 73.0;
                // index % 3 gives a -42, 0, +42 sideways zig-zag; past index 8 an extra 12 per
                // step bends the tail, e.g. index 14 gets 42 + 6 * 12 = 114.
                double curve = (index % 3 - 1) * 42.0 + (index > 8 ? (index - 8) * 12.0 : 0.0);
                // The sideways offset is applied along the direction 90 degrees from the spoke,
                // perpendicular to it.
                double x = Math.cos(angle) * radius + Math.cos(angle + Math.PI / 2.0) * curve;
                double y = Math.sin(angle) * radius + Math.sin(angle + Math.PI / 2.0) * curve;
                generated.add(createNode(id, branch, branchIndex, index, x, y));
            }
        }

        // Effect types are recorded before validation, so they stay registered even if replaceAll
        // rejects the list.
        generated.forEach(definition -> SUPPORTED_EFFECT_TYPES.add(definition.effect().type()));
        replaceAll(generated);
    }

    /**
     * Every attribute is derived from the branch and the node's 0-14 position on its spoke.
     */
    private static SkillDefinition createNode(Identifier id, SkillBranch branch, int branchIndex, int index, double x, double y) {
        // Costs by index: 0 costs 1; 1-4 cost 2, 3, 3, 4; 5-9 cost 4, 4, 5, 5, 6; 10-13 cost 7; 14
        // costs 15.
        int cost = index == 0 ? 1 : index < 5 ? 2 + index / 2 : index < 10 ? 4 + (index - 5) / 2 : index < 14 ? 7 : 15;
        // Indices 4, 9 and 14 can be taken once; every other node has three ranks.
        int maxRank = index == 14 ? 1 : index % 5 == 4 ? 1 : 3;
        SkillNodeType type = switch (index) {
            case 0, 1, 5, 6 -> SkillNodeType.PASSIVE;
            case 2, 7 -> SkillNodeType.ACTIVE;
            case 3, 8 -> SkillNodeType.MASTERY;
            case 4, 10 -> SkillNodeType.KEYSTONE;
            case 9 -> SkillNodeType.HYBRID;
            case 11, 12 -> SkillNodeType.TRANSFORMATION;
            case 13 -> SkillNodeType.MASTERY;
            default -> SkillNodeType.LEGENDARY;
        };
        List<Identifier> prerequisites = new ArrayList<>();
        List<Identifier> alternativePrerequisites = new ArrayList<>();
        // Index 0 gets no prerequisite and is the root of its spoke.
        if (index == 1 || index == 2) {
            prerequisites.add(skillId(branchIndex, 0));
        } else if (index == 11) {
            prerequisites.add(skillId(branchIndex, 9));
        } else if (index == 12) {
            // Node 12 is reachable through either 10 or 11, and since those two conflict, either
            // choice leads on.
            alternativePrerequisites.add(skillId(branchIndex, 10));
            alternativePrerequisites.add(skillId(branchIndex, 11));
        } else if (index > 2 && index < 14) {
            // Indices 4 and 8 step back two, so 3 and 4 both hang off 2, and 7 and 8 both hang off
            // 6; the others follow the node before them (5 from 4, 9 from 8, 10 from 9, 13 from
            // 12).
            prerequisites.add(skillId(branchIndex, index % 4 == 0 ? index - 2 : index - 1));
        } else if (index == 14) {
            // The capstone needs both 12 and 13.
            prerequisites.add(skillId(branchIndex, 12));
            prerequisites.add(skillId(branchIndex, 13));
        }
        // Hybrid nodes also depend on the previous branch.
        if (index == 9) prerequisites.add(skillId((branchIndex + 11) % 12, 7));
        // 10 and 11 list each other as conflicts, so a player holding one fails the requirement
        // check for the other.
        List<Identifier> conflicts = index == 10
            ? List.of(skillId(branchIndex, 11))
            : index == 11 ? List.of(skillId(branchIndex, 10)) : List.of();
        // On the DIMENSIONS branch every node past the root needs the Nether visited, and from
        // index 4 onward the End as well.
        Set<ResourceKey<Level>> dimensions = branch == SkillBranch.DIMENSIONS && index >= 1
            ? (index >= 4 ? Set.of(Level.NETHER, Level.END) : Set.of(Level.NETHER))
            : Set.of();
        // dragon_heart and the capstone of the LEGENDARY branch require the ender dragon, stored
        // as its entity id string.
        Set<String> bosses = id.getPath().equals("dragon_heart") || branch == SkillBranch.LEGENDARY && index == 14
            ? Set.of("minecraft:ender_dragon")
            : Set.of();
        // Only index 13 needs an advancement: adventuring time on the MINING branch, and entering
        // the End elsewhere.
        Identifier advancement = index == 13
            ? Identifier.fromNamespaceAndPath("minecraft", branch == SkillBranch.MINING ? "adventure/adventuring_time" : "story/enter_the_end")
            : null;
        // The minimum player level rises by 3 per index, from 0 at the root to 42 at the capstone.
        SkillRequirements requirements = new SkillRequirements(index * 3, advancement, dimensions, bosses, conflicts);
        SkillDefinition.SkillEffect effect = effectFor(id.getPath(), branch, index);
        // The keystone, legendary and transformation types fall on indices 4, 10, 11, 12 and 14.
        boolean major = type == SkillNodeType.KEYSTONE
            || type == SkillNodeType.LEGENDARY
            || type == SkillNodeType.TRANSFORMATION;
        return new SkillDefinition(
            id,
            branch,
            type,
            x,
            y,
            cost,
            maxRank,
            index + 1,
            prerequisites,
            alternativePrerequisites,
            requirements,
            Identifier.fromNamespaceAndPath("astral_skill_tree", "textures/gui/skills/" + id.getPath() + ".png"),
            effect,
            Identifier.fromNamespaceAndPath("minecraft", "block.amethyst_block.chime"),
            type == SkillNodeType.LEGENDARY ? "astral_burst" : "spark",
            major
        );
    }

    /**
     * Named skills map to a fixed effect type; other nodes get a generic type from the branch id
     * and 1-based position, e.g. index 9 gives the branch id plus _mechanic_10.
     */
    private static SkillDefinition.SkillEffect effectFor(String path, SkillBranch branch, int index) {
        String type = switch (path) {
            case "heavy_blow" -> "melee_damage";
            case "executioner" -> "executioner";
            case "shockwave" -> "shockwave";
            case "blood_momentum" -> "kill_haste";
            case "colossus" -> "colossus";
            case "reactive_armor" -> "reactive_armor";
            case "iron_skin" -> "physical_resistance";
            case "last_stand" -> "last_stand";
            case "thorns_mastery" -> "thorns";
            case "immortal_core" -> "cheat_death";
            case "windstep" -> "fall_resistance";
            case "dash" -> "dash";
            case "phase_step" -> "phase_step";
            case "momentum" -> "sprint_momentum";
            case "afterimage" -> "afterimage";
            case "forager" -> "forager";
            case "campfire_knowledge" -> "campfire_regeneration";
            case "emergency_crafting" -> "emergency_crafting";
            case "survivor_instinct" -> "death_compass";
            case "nomad" -> "nomad";
            case "vein_sense" -> "vein_sense";
            case "deep_miner" -> "deep_mining";
            case "ore_echo" -> "ore_echo";
            case "controlled_explosion" -> "blast_protection";
            case "master_of_depths" -> "depth_mastery";
            case "green_hand" -> "green_hand";
            case "beast_friend" -> "beast_friend";
            case "harvest_chain" -> "harvest_chain";
            case "nature_shield" -> "nature_shield";
            case "world_root" -> "world_root";
            case "efficient_brewing" -> "brewing_duration";
            case "toxicologist" -> "toxicologist";
            case "emergency_potion" -> "emergency_potion";
            case "transmutation" -> "transmutation";
            case "philosophers_pulse" -> "ingredient_refund";
            case "arcane_reservoir" -> "mana_capacity";
            case "arcane_bolt" -> "arcane_bolt";
            case "blink" -> "blink";
            case "spell_echo" -> "spell_echo";
            case "reality_fracture" -> "reality_fracture";
            case "soul_collector" -> "soul_collector";
            case "wisp_companion" -> "wisp_companion";
            case "bone_servant" -> "bone_servant";
            case "shared_pain" -> "shared_pain";
            case "army_of_one" -> "army_of_one";
            case "nether_adaptation" -> "nether_adaptation";
            case "end_walker" -> "end_walker";
            case "portal_memory" -> "portal_memory";
            case "dimensional_anchor" -> "dimensional_anchor";
            case "rift_traveler" -> "rift_travel";
            case "inventory_magnet" -> "inventory_magnet";
            case "auto_smelt" -> "auto_smelt";
            case "item_compression" -> "item_compression";
            case "tactical_hud" -> "tactical_hud";
            case "portable_workshop" -> "portable_workshop";
            case "dragon_heart" -> "dragon_heart";
            case "void_survivor" -> "void_survivor";
            case "time_fracture" -> "time_fracture";
            case "world_shaper" -> "world_shaper";
            case "ascension" -> "ascension";
            default -> branch.id() + "_mechanic_" + (index + 1);
        };
        // Listed types have fixed cooldowns; the rest fall back on position, so a generated index
        // 13 gets 1800 and a named index-2 skill not listed above, such as harvest_chain, gets
        // 600.
        int cooldown = switch (type) {
            case "shockwave", "arcane_bolt", "blink", "vein_sense" -> 300;
            case "dash" -> 100;
            case "phase_step", "reality_fracture", "army_of_one", "time_fracture" -> 1200;
            case "cheat_death", "void_survivor", "world_shaper", "ascension" -> 7200;
            default -> index == 14 ? 3600 : index == 13 ? 1800 : index == 11 || index == 12 ? 1200 : index == 2 || index == 7 ? 600 : 0;
        };
        // For indices 0-14 this runs from 0.06 at index 0 to 0.27 at index 14.
        double base = Math.max(0.04, 0.06 + index * 0.015);
        // All four parameters are present for every node and scale with index, e.g. index 0 gives
        // damage 4, radius 3 and duration 60.
        return new SkillDefinition.SkillEffect(
            type,
            Map.of(
                "amount", base,
                "damage", 4.0 + index,
                "radius", 3.0 + index * 0.25,
                "duration", 60.0 + index * 10.0
            ),
            cooldown
        );
    }

    /**
     * Must build the same path as installDefaults, so that prerequisite and conflict ids match the
     * generated nodes.
     */
    private static Identifier skillId(int branchIndex, int index) {
        String path = index < 5 ? NAMED_SKILLS[branchIndex][index] : SkillBranch.values()[branchIndex].id() + "_node_" + (index + 1);
        return Identifier.fromNamespaceAndPath("astral_skill_tree", path);
    }

    /**
     * One row per branch in SkillBranch order; each row names nodes 0-4, and these names are also
     * the keys effectFor matches on.
     */
    private static final String[][] NAMED_SKILLS = {
        {"heavy_blow", "executioner", "shockwave", "blood_momentum", "colossus"},
        {"reactive_armor", "iron_skin", "last_stand", "thorns_mastery", "immortal_core"},
        {"windstep", "dash", "phase_step", "momentum", "afterimage"},
        {"forager", "campfire_knowledge", "emergency_crafting", "survivor_instinct", "nomad"},
        {"vein_sense", "deep_miner", "ore_echo", "controlled_explosion", "master_of_depths"},
        {"green_hand", "beast_friend", "harvest_chain", "nature_shield", "world_root"},
        {"efficient_brewing", "toxicologist", "emergency_potion", "transmutation", "philosophers_pulse"},
        {"arcane_reservoir", "arcane_bolt", "blink", "spell_echo", "reality_fracture"},
        {"soul_collector", "wisp_companion", "bone_servant", "shared_pain", "army_of_one"},
        {"nether_adaptation", "end_walker", "portal_memory", "dimensional_anchor", "rift_traveler"},
        {"inventory_magnet", "auto_smelt", "item_compression", "tactical_hud", "portable_workshop"},
        {"dragon_heart", "void_survivor", "time_fracture", "world_shaper", "ascension"}
    };

    public static SkillDefinition get(Identifier id) {
        // Returns null for an unknown id.
        return SKILLS.get(id);
    }

    public static Collection<SkillDefinition> all() {
        // Returns a copy, so a list already handed out does not change when the set is later
        // replaced.
        return List.copyOf(SKILLS.values());
    }

    public static SkillTree tree() {
        return tree;
    }

    public static boolean supportsEffectType(String effectType) {
        // A null type is answered false instead of being looked up.
        return effectType != null && SUPPORTED_EFFECT_TYPES.contains(effectType);
    }

    private SkillRegistry() {
    }
}
