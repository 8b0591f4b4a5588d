// Stand-in for NeoForge's event base class (net.neoforged.bus.api.Event): the root of every event posted on a bus.
package net.neoforged.bus.api;

public abstract class Event {
}
