// Stand-in for FML's ModList: the mods the loader really loaded; null until loading has begun.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModList {
    private static ModList instance;

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() {
        return instance;
    }

    /** Called by the loader once it has read every mod's metadata. */
    public static ModList of(List<ModContainer> containers) {
        ModList list = new ModList();
        for (ModContainer c : containers) list.mods.put(c.getModId(), c);
        instance = list;
        return list;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public List<String> getModIds() {
        return new ArrayList<>(mods.keySet());
    }

    public ModContainer getModContainerById(String modId) {
        return mods.get(modId);
    }
}
