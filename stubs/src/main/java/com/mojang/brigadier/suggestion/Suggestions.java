// Stand-in for Mojang's Brigadier com.mojang.brigadier.suggestion.Suggestions, written for Astral Skill Tree.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The completion texts a suggestion provider offered, in order. */
public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
