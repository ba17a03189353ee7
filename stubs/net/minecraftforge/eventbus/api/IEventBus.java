// Stand-in for Forge's event bus (the host can't be had here): only what the mod and the example host call.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, an object its instance methods. */
    void register(Object target);

    /** Drops the listeners that register(target) added. */
    void unregister(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    /** Calls each listener of the event's type; true when the event was cancelled. */
    boolean post(Event event);
}
