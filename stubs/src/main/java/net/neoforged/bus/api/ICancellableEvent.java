// Stand-in for NeoForge's ICancellableEvent: an event whose listeners may cancel it.
package net.neoforged.bus.api;

public interface ICancellableEvent {
    void setCanceled(boolean canceled);

    boolean isCanceled();
}
