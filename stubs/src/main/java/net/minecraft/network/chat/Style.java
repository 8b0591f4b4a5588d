// Stand-in for Minecraft's Style: colour, bold and the click and hover events of a text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, boolean bold, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, false, null, null);

    public Style withColor(ChatFormatting formatting) {
        return new Style(formatting.getColor(), bold, clickEvent, hoverEvent);
    }

    public Style withBold(boolean value) {
        return new Style(color, value, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, bold, event, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(color, bold, clickEvent, event);
    }

    public Style applyFormat(ChatFormatting formatting) {
        if (formatting == ChatFormatting.BOLD) return withBold(true);
        // Italic, underline, reset and similar formats are ignored here; Minecraft applies each,
        // reset clearing the style.
        return formatting.isColor() ? withColor(formatting) : this;
    }
}
