// Stand-in for Forge's net.minecraftforge.common.util.LazyOptional, written for Astral Skill Tree.
package net.minecraftforge.common.util;

import java.util.function.Consumer;
import java.util.function.Supplier;

/** A value supplied on first use, until invalidated. */
public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private Supplier<T> supplier;
    private T value;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    private T resolve() {
        if (supplier == null) return null;
        if (value == null) value = supplier.get();
        return value;
    }

    public boolean isPresent() {
        return resolve() != null;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        T resolved = resolve();
        if (resolved != null) consumer.accept(resolved);
    }

    public T orElse(T other) {
        T resolved = resolve();
        return resolved != null ? resolved : other;
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    /**
     * Forge also notifies the listeners added to the optional, but this stub keeps none.
     */
    public void invalidate() {
        supplier = null;
        value = null;
    }
}
