// Stand-in for the game's GuiEventListener: input events a widget may take; by default it takes
// none.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.gui.ComponentPath;
import net.minecraft.client.gui.navigation.FocusNavigationEvent;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

public interface GuiEventListener {
    /** A screen hands a click only to a widget that says the point is over it. */
    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }

    default boolean mouseClicked(MouseButtonEvent event, boolean consumed) {
        return false;
    }

    default boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    default boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        return false;
    }

    default boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    default boolean keyPressed(KeyEvent event) {
        return false;
    }

    default boolean charTyped(CharacterEvent event) {
        return false;
    }

    void setFocused(boolean focused);

    boolean isFocused();

    @Nullable
    default ComponentPath nextFocusPath(FocusNavigationEvent event) {
        return null;
    }
}
