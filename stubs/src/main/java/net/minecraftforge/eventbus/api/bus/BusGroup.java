// Stand-in for Forge's net.minecraftforge.eventbus.api.bus.BusGroup (EventBus 7), written for Astral Skill Tree.
package net.minecraftforge.eventbus.api.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraftforge.eventbus.api.listener.SubscribeEvent;

/**
 * Listeners by event type. A posted event reaches the listeners of its class and of its supertypes, in the order
 * they were added; a listener returning {@code true} cancels it and stops the dispatch.
 */
public final class BusGroup {
    /** The game's bus, where every gameplay, registration and client event is posted. */
    public static final BusGroup DEFAULT = new BusGroup();
    private final List<Listener> listeners = new ArrayList<>();

    private record Listener(Class<?> type, Predicate<Object> handler) {
    }

    public <E> void addListener(Class<E> type, Consumer<E> listener) {
        listeners.add(new Listener(type, event -> {
            listener.accept(type.cast(event));
            return false;
        }));
    }

    /** Adds every static {@code @SubscribeEvent} method of the class, by its one parameter type. */
    public void register(Class<?> subscriber) {
        for (Method method : subscriber.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)) continue;
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                throw new IllegalArgumentException("@SubscribeEvent method must be static with one parameter: " + method);
            }
            method.setAccessible(true);
            listeners.add(new Listener(method.getParameterTypes()[0], event -> invoke(method, event)));
        }
    }

    private static boolean invoke(Method method, Object event) {
        try {
            return Boolean.TRUE.equals(method.invoke(null, event));
        } catch (InvocationTargetException failure) {
            if (failure.getCause() instanceof RuntimeException runtime) throw runtime;
            if (failure.getCause() instanceof Error error) throw error;
            throw new IllegalStateException(failure.getCause());
        } catch (IllegalAccessException failure) {
            throw new IllegalStateException(failure);
        }
    }

    /** Returns true when a listener cancelled the event. */
    public boolean post(Object event) {
        for (Listener listener : List.copyOf(listeners)) {
            if (listener.type().isInstance(event) && listener.handler().test(event)) return true;
        }
        return false;
    }
}
