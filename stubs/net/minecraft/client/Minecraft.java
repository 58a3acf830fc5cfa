// Stand-in for the game client's Minecraft: it holds the font, the clipboard, the world and the
// shown screen. Nothing is drawn; a shown screen is laid out at a GUI size of 854x480.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    /**
     * The size is fixed here, while in the game the scaled GUI size follows the window and the GUI
     * scale setting.
     */
    public static final int GUI_WIDTH = 854;
    public static final int GUI_HEIGHT = 480;

    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    /** Null outside a world. */
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Null when not connected to a server; the stand-in never connects. */
    @Nullable
    public ClientPacketListener getConnection() {
        return null;
    }

    /** Tells the window whether a widget takes text input; there is no window here. */
    public void onTextInputFocusChange(GuiEventListener listener, boolean focused) {
    }

    public void setScreenAndShow(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }
}
