// Stand-in for Minecraft's ClickEvent: what a click on a chat text does.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    /**
     * Minecraft has more actions.
     */
    public enum Action { RUN_COMMAND, SUGGEST_COMMAND }

    public Action getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }
}
