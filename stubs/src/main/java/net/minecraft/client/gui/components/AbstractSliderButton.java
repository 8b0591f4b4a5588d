// Stand-in for Minecraft's AbstractSliderButton: a widget holding a position from 0 to 1 that a
// click sets from the mouse's x; subclasses store the value and write the label.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    private static final int HANDLE_WIDTH = 8;

    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        double pos = (mouseX - (x + HANDLE_WIDTH / 2)) / (width - HANDLE_WIDTH);
        value = Math.max(0.0, Math.min(1.0, pos));
        // This stub calls applyValue on every click; Minecraft calls it only when the value
        // changes.
        applyValue();
        updateMessage();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        int handleX = x + (int) (Math.max(0.0, Math.min(1.0, value)) * (width - HANDLE_WIDTH));
        graphics.fill(handleX, y, handleX + HANDLE_WIDTH, y + height, active ? 0xFF8F8F8F : 0xFF4F4F4F);
        graphics.drawCenteredString(font(), getMessage(), x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
    }
}
