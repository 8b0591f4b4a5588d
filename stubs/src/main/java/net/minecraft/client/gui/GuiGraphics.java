// Stand-in for Minecraft's GuiGraphics: draws no pixels (fills are dropped) but records every text
// drawn, so the host and tests can read what is on screen.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    /** A text drawn at (x, y), its left edge; color as given (RGB or ARGB), or the text's style colour. */
    public record DrawnText(String text, int x, int y, int color) {
    }

    private final int guiWidth;
    private final int guiHeight;
    private final List<DrawnText> texts = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public List<DrawnText> texts() {
        return Collections.unmodifiableList(texts);
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
    }

    /**
     * Minecraft's drawString returns the x just past the text; these return nothing.
     */
    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new DrawnText(text, x, y, color));
    }

    public void drawString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x, y, color, true);
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        Integer styleColor = text.getStyle() == null ? null : text.getStyle().color();
        drawString(font, text.getString(), x, y, styleColor != null ? styleColor : color, shadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }
}
