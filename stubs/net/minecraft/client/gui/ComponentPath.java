// Stand-in for the game's ComponentPath, a path to a focused element; this project returns none.
package net.minecraft.client.gui;

public interface ComponentPath {
}
