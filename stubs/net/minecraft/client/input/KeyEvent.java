// Stand-in for the game's KeyEvent. Key codes are SDL-style (Escape 27, Backspace 8, Enter 13,
// Left 1073741904, ...); modifier bits 0x1/0x2 are shift, 0x40/0x80 ctrl.
package net.minecraft.client.input;

public record KeyEvent(int key, int modifiers) {
    public static final int ESCAPE = 27;

    public int shortcutKey() {
        return key;
    }

    public boolean isEscape() {
        return key == ESCAPE;
    }
}
