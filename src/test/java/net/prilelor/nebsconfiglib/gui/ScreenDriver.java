package net.prilelor.nebsconfiglib.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Shows a built screen as the game does and drives it only through the screen's own event
 * methods. At 854x480 the content area starts at x 263, y 60, 320 wide; Done is at (427, 428).
 */
final class ScreenDriver {
    /**
     * The content area's origin at 854x480.
     */
    static final int LEFT = 263;
    static final int TOP = 60;
    /**
     * Modifier bits passed with a key, combined with the key codes below.
     */
    static final int CTRL = 0x40;
    static final int SHIFT = 0x1;
    static final int ESCAPE = 27, BACKSPACE = 8, TAB = 9, ENTER = 13, DELETE = 127;
    static final int LEFT_KEY = 1073741904, RIGHT_KEY = 1073741903, UP = 1073741906, DOWN = 1073741905;
    static final int HOME = 1073741898, END = 1073741901;

    final Screen screen;
    /** The text drawn in the last frame. */
    final List<String> texts = new ArrayList<>();

    ScreenDriver(ConfigScreenBuilder builder) {
        this.screen = builder.build();
        // Made the game's current screen, as the tests compare it with
        // Minecraft.getInstance().screen.
        Minecraft.getInstance().setScreenAndShow(screen);
        frame();
    }

    boolean click(double x, double y) {
        // Clicks, drags and releases all send button value 1.
        return click(x, y, 1);
    }

    boolean click(double x, double y, int button) {
        return screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
    }

    boolean drag(double x, double y) {
        // Both deltas are 0, so a drag is judged by its position alone.
        return screen.mouseDragged(new MouseButtonEvent(x, y, 1), 0, 0);
    }

    boolean release(double x, double y) {
        return screen.mouseReleased(new MouseButtonEvent(x, y, 1));
    }

    boolean scroll(double x, double y, double notches) {
        // The horizontal amount is 0; negative notches move the content up to later rows.
        return screen.mouseScrolled(x, y, 0, notches);
    }

    boolean key(int key) {
        return key(key, 0);
    }

    boolean key(int key, int modifiers) {
        return screen.keyPressed(new KeyEvent(key, modifiers));
    }

    void type(String text) {
        // Each character is its own event, so a field's setter runs once per character.
        text.chars().forEach(c -> screen.charTyped(new CharacterEvent(c)));
    }

    /** Renders one frame, recording the text drawn. */
    List<String> frame() {
        // Cleared first, so texts holds only the last frame.
        texts.clear();
        screen.extractRenderState(new GuiGraphicsExtractor() {
            @Override
            public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
                texts.add(text.getString());
            }

            @Override
            public void centeredText(Font font, String text, int x, int y, int color) {
                texts.add(text);
            }
        }, 0, 0, 0);
        return texts;
    }

    /** Enough frames for the eased scrolling to arrive. */
    void settle() {
        // A fixed 100 frames, enough for the eased scroll to arrive.
        for (int i = 0; i < 100; i++) frame();
    }
}
