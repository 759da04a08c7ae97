// Stand-in for Minecraft's net.minecraft.nbt.ListTag (an ordered list of tags), written for Astral Skill Tree.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return tags.get(index);
    }

    @Override
    public int size() {
        return tags.size();
    }

    @Override
    public void add(int index, Tag tag) {
        tags.add(index, Objects.requireNonNull(tag));
    }

    /** The compound at {@code index}, or a new empty compound when out of range or not a compound. */
    public CompoundTag getCompoundOrEmpty(int index) {
        return index >= 0 && index < tags.size() && tags.get(index) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        tags.forEach(tag -> copy.tags.add(tag.copy()));
        return copy;
    }
}
