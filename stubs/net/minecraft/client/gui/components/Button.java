// Stand-in for the game's Button: pressed by the primary button (1) inside its bounds.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Button implements Renderable, GuiEventListener {
    private final OnPress onPress;
    private final int x, y, width, height;
    private boolean focused;

    private Button(OnPress onPress, int x, int y, int width, int height) {
        this.onPress = onPress;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** The message is not kept: nothing is drawn. */
    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(onPress);
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean consumed) {
        // Unlike the game's Button, this stub checks no active or visible flag and plays no click
        // sound before running onPress.
        if (consumed || event.button() != 1 || !isMouseOver(event.x(), event.y())) return false;
        onPress.onPress(this);
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final OnPress onPress;
        private int x, y, width, height;

        private Builder(OnPress onPress) {
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(onPress, x, y, width, height);
        }
    }
}
