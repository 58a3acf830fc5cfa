// Stand-in for the game's FocusNavigationEvent (keyboard focus moves); nothing sends one here.
package net.minecraft.client.gui.navigation;

public interface FocusNavigationEvent {
}
