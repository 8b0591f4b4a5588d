// Stand-in for Minecraft's KeyMapping: a named key binding that counts presses of its key until
// the mod consumes them; only mappings registered with the host react to keys.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private final String name;
    private final InputConstants.Type type;
    private final int keyCode;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
    }

    /** Called by RegisterKeyMappingsEvent: from then on the mapping reacts to its key. */
    public static synchronized void addRegistered(KeyMapping mapping) {
        if (!REGISTERED.contains(mapping)) REGISTERED.add(mapping);
    }

    /** A press of a key (a KEYSYM code, as GLFW gives it): counted on each registered mapping bound to it. */
    public static synchronized void click(int keyCode) {
        // Minecraft's click takes an InputConstants.Key, not a bare key code as this stub does.
        for (KeyMapping m : REGISTERED) {
            if (m.type == InputConstants.Type.KEYSYM && m.keyCode == keyCode) m.clickCount++;
        }
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public int getKeyCode() {
        return keyCode;
    }

    /** True, using up one press, while presses are pending. */
    public boolean consumeClick() {
        synchronized (KeyMapping.class) {
            if (clickCount == 0) return false;
            clickCount--;
            return true;
        }
    }
}
