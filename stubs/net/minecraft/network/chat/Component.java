// Stand-in for the game's text Component: plain text only.
package net.minecraft.network.chat;

/**
 * A final class here; the game's Component is an interface.
 */
public final class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public static Component nullToEmpty(String text) {
        return new Component(text == null ? "" : text);
    }

    public String getString() {
        return text;
    }
}
