// Stand-in for Minecraft's GuiGraphics: draws no pixels but records every fill and text drawn, so
// the host and tests can read what is on screen.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    /** A text drawn at (x, y), its left edge; color as given (RGB or ARGB), or the text's style colour. */
    public record DrawnText(String text, int x, int y, int color) {
    }

    /** A rectangle filled from (x1, y1) to (x2, y2) in ARGB. */
    public record Fill(int x1, int y1, int x2, int y2, int argb) {
    }

    private final int guiWidth;
    private final int guiHeight;
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();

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

    public List<Fill> fills() {
        return Collections.unmodifiableList(fills);
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        fills.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), argb));
    }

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
