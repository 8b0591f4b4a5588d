// Stand-in for NeoForge's mod list screen: lists the loaded mods; a mod's config button opens the
// screen its IConfigScreenFactory builds, with this screen as the parent.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;

public class ModListScreen extends Screen {
    public ModListScreen() {
        super(Component.literal("Mods"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 8, 0xFFFFFF);
        int y = 24;
        for (String id : ModList.get().getModIds()) {
            graphics.drawString(font, id, 12, y, 0xFFFFFF, false);
            y += 12;
        }
    }
}
