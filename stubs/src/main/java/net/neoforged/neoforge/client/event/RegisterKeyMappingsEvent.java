// Stand-in for NeoForge's RegisterKeyMappingsEvent: posted on the mod bus so mods add key
// mappings; a registered mapping reacts to its key.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping mapping) {
        KeyMapping.addRegistered(mapping);
    }
}
