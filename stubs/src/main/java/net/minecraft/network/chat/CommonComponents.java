// Stand-in for Minecraft's CommonComponents: texts many screens share, in the game's English.
package net.minecraft.network.chat;

public final class CommonComponents {
    /**
     * Fixed English; Minecraft translates these.
     */
    public static final Component GUI_DONE = Component.literal("Done");
    public static final Component OPTION_ON = Component.literal("ON");
    public static final Component OPTION_OFF = Component.literal("OFF");

    private CommonComponents() {
    }
}
