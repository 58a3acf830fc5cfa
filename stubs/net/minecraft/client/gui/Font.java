// Stand-in for the game's Font: a fixed width of 6 px a character.
package net.minecraft.client.gui;

public class Font {
    /**
     * Every character is 6 px wide here, while the game's font measures each glyph.
     */
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    /** The longest prefix of text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth) / CHAR_WIDTH));
    }
}
