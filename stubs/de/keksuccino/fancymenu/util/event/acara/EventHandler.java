/*
 * Stand-in for FancyMenu's EventHandler: keeps listeners by event class and calls those registered
 * for a posted event's class.
 */
package de.keksuccino.fancymenu.util.event.acara;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventHandler {

    public static final EventHandler INSTANCE = new EventHandler();

    private final Map<Class<?>, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> void registerListener(Consumer<T> listener, Class<T> eventClass) {
        listeners.computeIfAbsent(eventClass, k -> new CopyOnWriteArrayList<>())
            .add((Consumer<Object>) listener);
    }

    public void postEvent(Object event) {
        listeners.getOrDefault(event.getClass(), List.of()).forEach(listener -> listener.accept(event));
    }
}
