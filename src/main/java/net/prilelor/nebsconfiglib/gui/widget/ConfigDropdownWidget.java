/*
 * Draws a labelled enum selector and steps its selection on clicks. The widget keeps an index into
 * the values array it was given. mouseClicked or onPress moves that index, passes the new constant
 * to onValueChanged and, when onSave is present, runs it. extractRenderState draws the label row
 * with a 14-pixel button below it, and records whether the mouse is over the button;
 * narrationPriority later reads that flag. Focus state is only stored, and nextFocusPath offers no
 * path into the widget.
 */
package net.prilelor.nebsconfiglib.gui.widget;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ComponentPath;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.navigation.FocusNavigationEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * A dropdown/cycling button widget for enum values.
 * <p>
 * Clicking cycles forward through the values; mouse button 3 cycles backward.
 *
 * @param <E> The enum type
 */
public class ConfigDropdownWidget<E extends Enum<E>> implements Renderable, GuiEventListener, NarratableEntry {

    private int x, y;
    private int width, height;
    private final String label;
    private final E[] values;
    /**
     * Index into values. Every path that changes it wraps modulo values.length, so it stays within
     * 0 to length - 1 for a non-empty array.
     */
    private int selectedIndex;
    private final Function<E, String> displayNameProvider;
    private final Consumer<E> onValueChanged;
    private final Runnable onSave;

    private boolean focused = false;
    /**
     * Set during each render pass from the mouse position, so it reflects the last drawn frame
     * rather than a live pointer test.
     */
    private boolean hovered = false;

    public boolean visible = true;
    public boolean active = true;

    /**
     * Height is fixed for every instance; position and width have setters but height has none.
     */
    public static final int ENTRY_HEIGHT = 30;
    private static final int LABEL_HEIGHT = 12;

    // Colors
    private static final int BUTTON_BG = 0xFF1A1A2E;
    private static final int BUTTON_BG_HOVER = 0xFF252540;
    private static final int BUTTON_BORDER = 0xFF2A2A50;
    private static final int TEXT_COLOR = 0xFFCCCCDD;
    private static final int VALUE_COLOR = 0xFF7DD3FC;

    public ConfigDropdownWidget(int x, int y, int width, String label,
                                 E[] values, E initialValue,
                                 Function<E, String> displayNameProvider,
                                 Consumer<E> onValueChanged,
                                 Runnable onSave) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = ENTRY_HEIGHT;
        this.label = label;
        this.values = values;
        // A null provider falls back to the constant's declared name, so callers may omit custom
        // display text.
        this.displayNameProvider = displayNameProvider != null ? displayNameProvider : Enum::name;
        this.onValueChanged = onValueChanged;
        this.onSave = onSave;

        // Find initial index
        this.selectedIndex = 0;
        // Matches by identity, so a null or absent initialValue leaves the selection at index 0.
        // The array must be non-empty, since later steps take values.length as a modulus and index
        // into it.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == initialValue) {
                this.selectedIndex = i;
                break;
            }
        }
    }

    /**
     * Steps forward with wrap-around, as a click with any button other than 3 does, but without
     * hit-testing or the visible and active checks. With four values, index 3 becomes 0.
     * onValueChanged must be non-null.
     */
    public void onPress() {
        // Cycle to next value
        selectedIndex = (selectedIndex + 1) % values.length;
        onValueChanged.accept(values[selectedIndex]);
        if (onSave != null) {
            onSave.run();
        }
    }

    public E getValue() {
        return values[selectedIndex];
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setWidth(int width) { this.width = width; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float delta) {
        Minecraft minecraft = Minecraft.getInstance();
        // The button starts 16 px below y (12-px label row plus 4-px gap) and is 14 px tall.
        // mouseClicked repeats these numbers, so change both together.
        int buttonY = y + LABEL_HEIGHT + 4;
        int buttonHeight = 14;

        // Half-open range: a pointer exactly at x + width or at buttonY + 14 counts as outside.
        hovered = mouseX >= x && mouseX < x + width &&
                  mouseY >= buttonY && mouseY < buttonY + buttonHeight;

        // Render label
        guiGraphics.text(minecraft.font, Component.literal(label), x, y, TEXT_COLOR, true);

        // Button border and background
        int bgColor = hovered ? BUTTON_BG_HOVER : BUTTON_BG;
        guiGraphics.fill(x, buttonY, x + width, buttonY + buttonHeight, BUTTON_BORDER);
        // Inset by one pixel on each side so the previous fill shows as a 1-px border.
        guiGraphics.fill(x + 1, buttonY + 1, x + width - 1, buttonY + buttonHeight - 1, bgColor);

        // Value text
        String displayName = displayNameProvider.apply(values[selectedIndex]);
        int textWidth = minecraft.font.width(displayName);
        // Centres the name horizontally: with width 120 and a 40-px name, the text starts at x +
        // 40. textY works out to buttonY + 3.
        int textX = x + (width - textWidth) / 2;
        int textY = buttonY + (buttonHeight - 8) / 2;

        // Render value text (centered)
        guiGraphics.text(minecraft.font, Component.literal(displayName), textX, textY, VALUE_COLOR, true);

        // Render arrows at the right edge
        String arrows = "◄ ►";
        int arrowsWidth = minecraft.font.width(arrows);
        // Right-aligned 4 px in from the edge, on the same row as the value text.
        guiGraphics.text(minecraft.font, Component.literal(arrows), x + width - arrowsWidth - 4, textY, 0x80FFFFFF, true);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean consumed) {
        // An event already handled by another listener, or a hidden or inactive dropdown, is passed
        // over without changing the value.
        if (consumed || !visible || !active) return false;

        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();

        int buttonY = y + LABEL_HEIGHT + 4;
        int buttonHeight = 14;

        // Half-open bounds, as in the hover test, so a click one pixel below the drawn button
        // misses.
        if (mouseX >= x && mouseX < x + width &&
            mouseY >= buttonY && mouseY < buttonY + buttonHeight) {

            if (button == 3) { // Button 3 - go backward
                // Adding length before the modulo keeps the result non-negative: with four values,
                // index 0 becomes 3 instead of -1.
                selectedIndex = (selectedIndex - 1 + values.length) % values.length;
            } else { // Any other button - go forward
                selectedIndex = (selectedIndex + 1) % values.length;
            }

            // The callback gets the constant first and onSave runs after it. Both happen only when
            // the click lands on the button.
            onValueChanged.accept(values[selectedIndex]);
            if (onSave != null) {
                onSave.run();
            }
            // True marks the click as handled. A miss returns false and leaves the selection
            // unchanged.
            return true;
        }

        return false;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public NarrationPriority narrationPriority() {
        // Focus outranks hover, and hover comes from the flag set by the last render.
        return focused ? NarrationPriority.FOCUSED : (hovered ? NarrationPriority.HOVERED : NarrationPriority.NONE);
    }

    @Override
    public void updateNarration(NarrationElementOutput output) {
        // Narrates the label and the current display name joined by a colon, using the same
        // provider as the drawn text.
        output.add(NarratedElementType.TITLE, Component.literal(label + ": " + displayNameProvider.apply(values[selectedIndex])));
    }

    /**
     * Returning null gives focus navigation no path into this widget.
     */
    @Nullable
    @Override
    public ComponentPath nextFocusPath(FocusNavigationEvent event) {
        // Simple button widget - no internal focusable elements
        return null;
    }
}
