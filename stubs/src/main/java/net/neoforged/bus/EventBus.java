// Stand-in for NeoForge's event bus implementation. The listener's event type is found from the
// lambda or method reference with typetools, as the host's bus finds it; post calls the listeners
// registered for the event's class and its super classes, in registration order.
package net.neoforged.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Event> consumer) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Olay turu bulunamadi: " + listener);
        }
        listeners.add(new Listener(type, (Consumer<Event>) listener));
    }

    @Override
    public <T extends Event> T post(T event) {
        // Unlike NeoForge, listeners still run after a cancellable event is canceled.
        for (Listener l : listeners) {
            if (l.type().isInstance(event)) {
                l.consumer().accept(event);
            }
        }
        return event;
    }
}
