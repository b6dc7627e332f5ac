/*
 * Stand-in for Forge's FMLJavaModLoadingContext: one mod event bus that keeps its listeners and
 * hands every posted event to them.
 */
package net.minecraftforge.fml.javafmlmod;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {

    private static final FMLJavaModLoadingContext CONTEXT = new FMLJavaModLoadingContext();

    private final List<Consumer<Object>> listeners = new CopyOnWriteArrayList<>();

    private final IEventBus modEventBus = new IEventBus() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> void addListener(Consumer<T> listener) {
            listeners.add((Consumer<Object>) listener);
        }

        @Override
        public void post(Object event) {
            // Every listener here gets every posted event, unlike Forge, which calls only the
            // listeners for the event's type.
            listeners.forEach(listener -> listener.accept(event));
        }
    };

    public static FMLJavaModLoadingContext get() {
        return CONTEXT;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
