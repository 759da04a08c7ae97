/*
 * Read-only index of skill definitions by id with a per-branch filter; the registry builds one
 * from each accepted set of definitions.
 */
package com.example.astralskilltree.common.skill;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.resources.Identifier;

public final class SkillTree {
    private final Map<Identifier, SkillDefinition> nodes;

    public SkillTree(Collection<SkillDefinition> definitions) {
        // A repeated id makes the collector throw, and the map's iteration order is unspecified,
        // so nodes() and branch() do not keep the input order.
        this.nodes = definitions.stream()
            .collect(Collectors.toUnmodifiableMap(SkillDefinition::id, node -> node));
    }

    public SkillDefinition get(Identifier id) {
        return nodes.get(id);
    }

    public Collection<SkillDefinition> nodes() {
        return nodes.values();
    }

    public List<SkillDefinition> branch(SkillBranch branch) {
        // Scans every node on each call instead of keeping a per-branch list.
        return nodes.values().stream().filter(node -> node.branch() == branch).toList();
    }
}
