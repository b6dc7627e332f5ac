/*
 * Stand-in for Forge's event bus type: keeps listeners and hands each posted event to them.
 */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {

    <T> void addListener(Consumer<T> listener);

    void post(Object event);
}
