// Stand-in for NeoForge's IEventBus: listeners are keyed by the event class their lambda takes.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> T post(T event);
}
