// Stand-in for Minecraft's net.minecraft.core.Holder, written for Astral Skill Tree.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** A registered value and the tags it belongs to. */
public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value, Set.of());
    }

    record Direct<T>(T value, Set<TagKey<T>> tags) implements Holder<T> {
        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }
    }
}
