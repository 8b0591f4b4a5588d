// Stand-in for Minecraft's MutableComponent: a text with a style and appended siblings.
package net.minecraft.network.chat;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import com.google.gson.JsonParser;

import net.minecraft.ChatFormatting;
import net.neoforged.fml.ModList;

public class MutableComponent implements Component {
    private static Map<String, String> language;

    private final String text;
    private final boolean translatable;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(translatable ? translate(text) : text);
        for (Component c : siblings) out.append(c.getString());
        return out.toString();
    }

    /**
     * Gives the plain text here, where Minecraft's gives a structural form; equals is also left as
     * identity, unlike Minecraft, which compares content, style and siblings.
     */
    @Override
    public String toString() {
        return getString();
    }

    /**
     * Loaded once from the en_us files only and never reloaded, unlike Minecraft, which follows
     * the selected language; a missing key shows as the key itself, as in Minecraft.
     */
    private static synchronized String translate(String key) {
        if (language == null) {
            language = new HashMap<>();
            try {
                List<String> namespaces = new ArrayList<>(List.of("minecraft"));
                if (ModList.get() != null) namespaces.addAll(ModList.get().getModIds());
                for (String ns : namespaces) {
                    Enumeration<URL> files = MutableComponent.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
                    while (files.hasMoreElements()) {
                        try (InputStream in = files.nextElement().openStream()) {
                            JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                                    .entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Dil dosyasi okunamadi", e);
            }
        }
        return language.getOrDefault(key, key);
    }
}
