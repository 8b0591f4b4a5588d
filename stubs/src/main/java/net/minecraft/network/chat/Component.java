// Stand-in for Minecraft's Component: chat and screen text, literal or translated from the
// assets/*/lang/en_us.json files on the class path; getString() is the plain text shown.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    Style getStyle();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, false);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(key, true);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
