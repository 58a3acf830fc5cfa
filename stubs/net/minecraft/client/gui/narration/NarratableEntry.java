// Stand-in for the game's NarratableEntry: what the screen reader says of a widget.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    NarrationPriority narrationPriority();

    void updateNarration(NarrationElementOutput output);

    enum NarrationPriority {
        NONE,
        HOVERED,
        FOCUSED
    }
}
