// Stand-in for the game's Screen: it keeps the added widgets, lays itself out on init and hands
// input to the widgets in order, the first taker winning; a click goes only to the first widget
// under the pointer. Nothing is drawn.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by the host when the screen is shown and on every resize. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        renderables.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        children.add(widget);
        renderables.add(widget);
        return widget;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean consumed) {
        for (GuiEventListener child : children) {
            // Unlike the game's screen, which focuses the widget that took a click, this stub sets
            // no focus or dragging state.
            if (child.isMouseOver(event.x(), event.y())) return child.mouseClicked(event, consumed);
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        for (GuiEventListener child : children) {
            if (child.mouseReleased(event)) return true;
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        for (GuiEventListener child : children) {
            if (child.mouseDragged(event, deltaX, deltaY)) return true;
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (GuiEventListener child : children) {
            if (child.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)) return true;
        }
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        // Escape always closes this stub screen, and other keys, like typed characters below, go
        // to every child in turn. The game's Screen first asks shouldCloseOnEsc and hands keys and
        // characters only to the focused child.
        if (event.isEscape()) {
            onClose();
            return true;
        }
        for (GuiEventListener child : children) {
            if (child.keyPressed(event)) return true;
        }
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        for (GuiEventListener child : children) {
            if (child.charTyped(event)) return true;
        }
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : renderables) {
            renderable.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    public void onClose() {
        minecraft.setScreenAndShow(null);
    }

    public boolean isPauseScreen() {
        return true;
    }
}
