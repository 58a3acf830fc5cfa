/*
 * Edits a list of strings inside a GUI entry made of a label, a one-line text input with a "+"
 * button, an autocomplete dropdown fed by a SuggestionProvider, and a scrollable list whose rows
 * each carry an "x" remove button. Typed characters, edit keys and paste change a private
 * StringBuilder and cursor index, and every change to the text asks the provider for new
 * suggestions. Enter or the add button trims the text and appends it if it is non-empty and not
 * already present. Each add or remove passes a copy of the list to the change callback and then
 * runs the save callback. Rendering, clicking and scrolling each recompute the same vertical
 * layout from x, y and height, and all three respect an optional vertical clip band set by the
 * parent.
 */
package net.prilelor.nebsconfiglib.gui.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ComponentPath;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.navigation.FocusNavigationEvent;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * A full-featured list editor widget that combines text input with autocomplete suggestions.
 *
 * <p>Features:</p>
 * <ul>
 *   <li>Text input field with add button</li>
 *   <li>Autocomplete suggestions dropdown with keyboard navigation</li>
 *   <li>Scrollable list of current values</li>
 *   <li>Individual remove buttons for each list item</li>
 * </ul>
 *
 * <p>Height breakdown (based on PADDING = 4):</p>
 * <ul>
 *   <li>Label: 12 (PADDING * 3)</li>
 *   <li>Gap: PADDING</li>
 *   <li>Input row: 18</li>
 *   <li>Gap: PADDING</li>
 *   <li>List: remaining height</li>
 *   <li>Gap: PADDING</li>
 * </ul>
 */
public class ConfigListEditorWidget implements Renderable, GuiEventListener, NarratableEntry {

    // ==================== Layout Constants ====================

    private static final int LABEL_HEIGHT = 12;
    private static final int INPUT_HEIGHT = 18;
    /**
     * Row pitch shared by list rows and suggestion rows, so the scroll, hit-test and scrollbar
     * arithmetic below all multiply or divide by it.
     */
    private static final int ITEM_HEIGHT = 16;
    private static final int BUTTON_SIZE = 16;
    /**
     * Used both as the vertical gap between rows and as the horizontal gap between the input field
     * and the add button.
     */
    private static final int PADDING = 4;

    // Colors
    private static final int TEXT_COLOR = 0xFFCCCCDD;
    private static final int LABEL_COLOR = 0xFFCCCCDD;
    private static final int INPUT_BG = 0xFF1A1A2E;
    private static final int INPUT_BORDER = 0xFF2A2A50;
    private static final int INPUT_BORDER_FOCUSED = 0xFF404060;
    private static final int LIST_BG = 0xFF151525;
    private static final int LIST_BORDER = 0xFF2A2A50;
    private static final int ITEM_BG = 0xFF1E1E3A;
    private static final int ITEM_BG_HOVER = 0xFF2A2A50;
    private static final int ADD_BUTTON_COLOR = 0xFF4ADE80;
    private static final int REMOVE_BUTTON_COLOR = 0xFFEF4444;
    private static final int SUGGESTION_BG = 0xFF202040;
    private static final int SUGGESTION_BORDER = 0xFF3A3A70;
    private static final int SUGGESTION_HOVER = 0xFF3050A0;
    private static final int SUGGESTION_SELECTED = 0xFF4060B0;
    private static final int CURSOR_COLOR = 0xFFFFFFFF;

    // ==================== Fields ====================

    private int x, y, width, height;
    private final String label;
    /**
     * The widget's own mutable list; callers only receive copies, through getItems and
     * notifyChange.
     */
    private final List<String> items;
    private final Consumer<List<String>> onValueChanged;
    /**
     * Either callback may be null; notifyChange skips whichever one is missing.
     */
    private final Runnable onSave;
    /**
     * Never null after construction, because a null argument is replaced with
     * SuggestionProvider.none().
     */
    private final SuggestionProvider suggestionProvider;

    private boolean visible = true;
    private boolean active = true;
    /**
     * Widget-level focus reported to the screen, kept separate from inputFocused, which alone
     * gates typing, the cursor and the dropdown.
     */
    private boolean focused = false;

    // Scissor bounds for parent clipping
    private int scissorTop = Integer.MIN_VALUE;
    private int scissorBottom = Integer.MAX_VALUE;
    /**
     * While false, the min/max sentinels together with this flag make isWithinScissorBounds accept
     * any y, and rendering opens no outer clip.
     */
    private boolean useScissorBounds = false;

    // Input state
    private StringBuilder inputText = new StringBuilder();
    /**
     * A char index into inputText that ranges from 0 to its length inclusive; insertions and
     * deletions happen at this index.
     */
    private int cursorPosition = 0;
    private boolean inputFocused = false;
    /**
     * Grows by one on each visible render call; the cursor is drawn while timer / 10 is even, so
     * it is on for 10 frames and off for the next 10.
     */
    private int cursorBlinkTimer = 0;

    // Autocomplete state
    private List<String> currentSuggestions = new ArrayList<>();
    /**
     * Index into currentSuggestions, or -1 for none; Tab and Enter check that it is in range
     * before using it.
     */
    private int selectedSuggestion = -1;
    private boolean showSuggestions = false;
    /**
     * Index of the first suggestion shown; renderSuggestions clamps it every frame to 0..size-5.
     */
    private int suggestionScrollOffset = 0;
    private static final int MAX_VISIBLE_SUGGESTIONS = 5;
    /**
     * Limit handed to the provider on each lookup, while at most MAX_VISIBLE_SUGGESTIONS rows are
     * shown at once.
     */
    private static final int MAX_SUGGESTIONS = 20;

    // List scrolling
    private int scrollOffset = 0;
    /**
     * scrollOffset is the index of the first list row drawn; hoveredItem is rebuilt on every frame
     * and is -1 when no row is under the mouse.
     */
    private int hoveredItem = -1;

    /** Height of a list editor entry. */
    public static final int ENTRY_HEIGHT = 120;

    /**
     * Creates a new list editor widget.
     *
     * @param x                 the x position
     * @param y                 the y position
     * @param width             the total width
     * @param height            the total height
     * @param label             the label text
     * @param initialItems      the initial list items
     * @param suggestionProvider the provider for autocomplete suggestions
     * @param onValueChanged    callback when the list changes
     * @param onSave            callback to save changes
     */
    public ConfigListEditorWidget(int x, int y, int width, int height,
            String label, List<String> initialItems, SuggestionProvider suggestionProvider, Consumer<List<String>> onValueChanged, Runnable onSave) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.label = label;
        // Copying decouples the widget from the caller's list and allows an immutable argument; a
        // null argument becomes an empty list.
        this.items = new ArrayList<>(initialItems != null ? initialItems : List.of());
        this.suggestionProvider = suggestionProvider != null ? suggestionProvider : SuggestionProvider.none();
        this.onValueChanged = onValueChanged;
        this.onSave = onSave;
    }

    // ==================== Getters/Setters ====================

    public List<String> getItems() {
        // Returns a snapshot, so changes to the result never reach the widget.
        return new ArrayList<>(items);
    }

    /**
     * newItems must not be null, because addAll throws on null, unlike the constructor. Scrolling
     * resets to the top, the input text and suggestions stay as they are, and no callback fires.
     */
    public void setItems(List<String> newItems) {
        this.items.clear();
        this.items.addAll(newItems);
        this.scrollOffset = 0;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Sets scissor bounds for clipping during rendering and interaction.
     */
    public void setScissorBounds(int top, int bottom) {
        this.scissorTop = top;
        this.scissorBottom = bottom;
        this.useScissorBounds = true;
    }

    /**
     * Clears scissor bounds.
     */
    public void clearScissorBounds() {
        this.scissorTop = Integer.MIN_VALUE;
        this.scissorBottom = Integer.MAX_VALUE;
        this.useScissorBounds = false;
    }

    /**
     * Checks the vertical position only; the top edge is inclusive and the bottom edge exclusive.
     */
    private boolean isWithinScissorBounds(double mouseY) {
        if (!useScissorBounds) return true;
        return mouseY >= scissorTop && mouseY < scissorBottom;
    }

    private int getSuggestionY() {
        // The dropdown starts right under the input row, at y + 34, while the list starts at y +
        // 38, so an open dropdown covers the top of the list.
        return y + LABEL_HEIGHT + PADDING + INPUT_HEIGHT;
    }

    private int getSuggestionWidth() {
        // Same width as the input field, leaving the add-button column of BUTTON_SIZE plus PADDING
        // uncovered.
        return width - BUTTON_SIZE - PADDING;
    }

    private int getVisibleSuggestionCount() {
        return Math.min(currentSuggestions.size(), MAX_VISIBLE_SUGGESTIONS);
    }

    private int getSuggestionHeight() {
        // The extra 2 pixels are the one-pixel inset at the top and bottom; for example 7
        // suggestions show 5 rows, giving 5 * 16 + 2 = 82.
        return getVisibleSuggestionCount() * ITEM_HEIGHT + 2;
    }

    private boolean isMouseOverSuggestions(double mouseX, double mouseY) {
        // Uses the same three conditions that render and click handling use for drawing the
        // dropdown, so a hidden dropdown never blocks hover or scrolling.
        if (!showSuggestions || currentSuggestions.isEmpty() || !inputFocused) return false;
        int suggestY = getSuggestionY();
        int suggestHeight = getSuggestionHeight();
        return mouseX >= x && mouseX < x + getSuggestionWidth() &&
               mouseY >= suggestY && mouseY < suggestY + suggestHeight;
    }

    // ==================== Rendering ====================

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;

        Minecraft client = Minecraft.getInstance();
        // Advanced only after the visibility check, so a hidden widget's blink phase does not
        // move.
        cursorBlinkTimer++;

        // Apply scissor bounds if set
        if (useScissorBounds) {
            // The clip extends 10 pixels past each side, so in practice only the vertical band
            // limits drawing.
            guiGraphics.enableScissor(x - 10, scissorTop, x + width + 10, scissorBottom);
        }

        // Draw label
        if (!useScissorBounds || (y >= scissorTop - LABEL_HEIGHT && y < scissorBottom)) {
            // Drawn while the label row is at least partly inside the band: a top edge up to
            // LABEL_HEIGHT above scissorTop still counts.
            guiGraphics.text(client.font, Component.nullToEmpty(label), x, y, LABEL_COLOR, true);
        }

        int contentY = y + LABEL_HEIGHT + PADDING;

        // Draw input field with add button
        if (!useScissorBounds || (contentY >= scissorTop - INPUT_HEIGHT && contentY < scissorBottom)) {
            // The row is drawn under the same partial-visibility rule, and the field's width
            // leaves room for the add button at the right edge.
            renderInputField(guiGraphics, client, x, contentY, width - BUTTON_SIZE - PADDING, mouseX, mouseY);

            // Add button
            int addButtonX = x + width - BUTTON_SIZE;
            // The hover test includes the band check, so a button scrolled out of the band does
            // not highlight.
            renderButton(guiGraphics, addButtonX, contentY, BUTTON_SIZE, INPUT_HEIGHT, "+",
                    ADD_BUTTON_COLOR, isWithinScissorBounds(mouseY) && mouseX >= addButtonX && mouseX < addButtonX + BUTTON_SIZE &&
                    mouseY >= contentY && mouseY < contentY + INPUT_HEIGHT);
        }

        int listY = contentY + INPUT_HEIGHT + PADDING;
        // Height minus the label, the input row and three gaps; with ENTRY_HEIGHT 120 this is 120
        // - 12 - 18 - 12 = 78, which fits (78 - 2) / 16 = 4 rows.
        int listHeight = height - LABEL_HEIGHT - INPUT_HEIGHT - PADDING * 3;

        // Check if mouse is over suggestions (to prevent hover on list items below)
        boolean mouseOverSuggestions = isMouseOverSuggestions(mouseX, mouseY);
        // If the mouse is over the dropdown or outside the band, renderListArea receives a single
        // flag that turns off every row and button hover.
        boolean mouseWithinBounds = isWithinScissorBounds(mouseY);

        // Calculate how much the suggestions overlap the list top
        int suggestionOverlapHeight = 0;
        if (showSuggestions && !currentSuggestions.isEmpty() && inputFocused) {
            int suggestY = getSuggestionY();
            int suggestEndY = suggestY + getSuggestionHeight();
            if (suggestEndY > listY) {
                // Example: with 5 visible suggestions the dropdown ends at y + 34 + 82 = y + 116
                // and the list starts at y + 38, so the overlap is 78 and the list clip starts 78
                // pixels lower.
                suggestionOverlapHeight = suggestEndY - listY;
            }
        }

        // Draw list background and items (with adjusted scissor if suggestions overlap)
        renderListArea(guiGraphics, client, x, listY, width, listHeight, mouseX, mouseY,
                mouseOverSuggestions || !mouseWithinBounds, suggestionOverlapHeight);

        // Draw suggestions dropdown (on top of list)
        if (showSuggestions && !currentSuggestions.isEmpty() && inputFocused) {
            // Drawn after the list so it paints over the rows it covers.
            renderSuggestions(guiGraphics, client, x, getSuggestionY(), getSuggestionWidth(), mouseX, mouseY);
        }

        if (useScissorBounds) {
            // Closes the outer clip opened at the top of this method; the enable and disable calls
            // must stay paired on every path.
            guiGraphics.disableScissor();
        }
    }

    private void renderInputField(GuiGraphicsExtractor guiGraphics, Minecraft client,
            int x, int y, int width, int mouseX, int mouseY) {
        // Input background
        int borderColor = inputFocused ? INPUT_BORDER_FOCUSED : INPUT_BORDER;
        // A fill in the border colour followed by a background fill inset one pixel leaves a
        // one-pixel border, which is brighter while the input has focus.
        guiGraphics.fill(x, y, x + width, y + INPUT_HEIGHT, borderColor);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + INPUT_HEIGHT - 1, INPUT_BG);

        // Input text
        String text = inputText.toString();
        int textX = x + 4;
        int textY = y + 5;

        // Clip text to input area
        guiGraphics.enableScissor(x + 2, y, x + width - 2, y + INPUT_HEIGHT);
        // Text is clipped two pixels inside the border and drawn from its first character; the
        // view does not scroll to follow the cursor, so text past the right edge stays hidden.
        guiGraphics.text(client.font, Component.literal(text), textX, textY, TEXT_COLOR, true);

        // Draw cursor
        if (inputFocused && (cursorBlinkTimer / 10) % 2 == 0) {
            // The min keeps substring in range, and the cursor's x is the pixel width of the text
            // before it; with the cursor at 0 it sits at textX.
            String beforeCursor = text.substring(0, Math.min(cursorPosition, text.length()));
            int cursorX = textX + client.font.width(beforeCursor);
            guiGraphics.fill(cursorX, textY - 1, cursorX + 1, textY + 9, CURSOR_COLOR);
        }

        // The clip is closed before the placeholder is drawn, so the placeholder itself is not
        // clipped.
        guiGraphics.disableScissor();

        // Placeholder when empty
        if (text.isEmpty() && !inputFocused) {
            // Shown only when the field is empty and unfocused, so clicking into the field hides
            // it.
            guiGraphics.text(client.font, Component.literal("Type to add..."),
                    textX, textY, 0xFF666688, true);
        }
    }

    private void renderButton(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height,
            String text, int color, boolean hovered) {
        // Hover changes only the inner background; the border always uses INPUT_BORDER.
        int bgColor = hovered ? INPUT_BORDER : INPUT_BG;
        guiGraphics.fill(x, y, x + width, y + height, INPUT_BORDER);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, bgColor);

        Minecraft client = Minecraft.getInstance();
        int textWidth = client.font.width(text);
        // The label is centred horizontally by its measured font width.
        guiGraphics.text(client.font, Component.literal(text),
                x + (width - textWidth) / 2, y + (height - 8) / 2, color, true);
    }

    private void renderListArea(GuiGraphicsExtractor guiGraphics, Minecraft client,
            int x, int y, int width, int height, int mouseX, int mouseY, boolean mouseOverSuggestions,
            int suggestionOverlapHeight) {
        // List border
        guiGraphics.fill(x, y, x + width, y + height, LIST_BORDER);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, LIST_BG);

        // Calculate visible items
        int visibleItems = (height - 2) / ITEM_HEIGHT;
        // visibleItems counts the whole rows that fit inside the one-pixel border, and maxScroll
        // is the largest offset that still fills them; for example 10 items in 4 rows give 6.
        int maxScroll = Math.max(0, items.size() - visibleItems);
        // Clamped every frame so that a removal, setItems or a smaller height cannot leave the
        // offset past the end.
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll);

        // Calculate scissor top - intersect with suggestion end if suggestions overlap
        int scissorTop = y + 1 + suggestionOverlapHeight;

        // Enable scissor for list items
        guiGraphics.enableScissor(x + 1, scissorTop, x + width - 1, y + height - 1);

        // Render list items
        hoveredItem = -1;
        // Stops at whichever comes first, the last row that fits or the end of the list.
        for (int i = 0; i < visibleItems && (i + scrollOffset) < items.size(); i++) {
            int itemIndex = i + scrollOffset;
            int itemY = y + 1 + i * ITEM_HEIGHT;
            // Reduce width by 2 to not overlap the scrollbar
            int itemWidth = width - 2 - BUTTON_SIZE - 2;

            // Check hover (but not if mouse is over suggestions)
            boolean isHovered = !mouseOverSuggestions && mouseX >= x + 1 && mouseX < x + 1 + itemWidth &&
                    mouseY >= itemY && mouseY < itemY + ITEM_HEIGHT;
            if (isHovered) {
                hoveredItem = itemIndex;
            }

            // Item background
            int bgColor = isHovered ? ITEM_BG_HOVER : ITEM_BG;
            guiGraphics.fill(x + 1, itemY, x + 1 + itemWidth, itemY + ITEM_HEIGHT, bgColor);

            // Item text
            String itemText = items.get(itemIndex);
            int maxTextWidth = itemWidth - 8;
            String displayText = itemText;
            if (client.font.width(displayText) > maxTextWidth) {
                // Long text is cut to the widest prefix that fits with room for "..." and then
                // gets the ellipsis, so the result stays within itemWidth - 8.
                displayText = client.font.plainSubstrByWidth(displayText, maxTextWidth - client.font.width("...")) + "...";
            }
            guiGraphics.text(client.font, Component.literal(displayText),
                    x + 4 + 1, itemY + 4, TEXT_COLOR, true);

            // Remove button
            int removeX = x + width - BUTTON_SIZE - 2;
            // The remove button sits in the column that itemWidth leaves out, 2 pixels in from the
            // right border; its hover obeys the same suppression flag as the row.
            boolean removeHovered = !mouseOverSuggestions && mouseX >= removeX && mouseX < removeX + BUTTON_SIZE &&
                                    mouseY >= itemY && mouseY < itemY + ITEM_HEIGHT;
            renderButton(guiGraphics, removeX, itemY, BUTTON_SIZE, BUTTON_SIZE, "x",
                    REMOVE_BUTTON_COLOR, removeHovered);
        }

        // Closed before the scrollbar, so the scrollbar is not limited by the overlap clip.
        guiGraphics.disableScissor();

        // Scrollbar
        if (items.size() > visibleItems) {
            // Drawn only when rows are hidden, which also keeps maxScroll above zero for the
            // division below.
            int scrollbarX = x + width - 4;
            int scrollbarHeight = height - 2;
            float thumbRatio = (float) visibleItems / items.size();
            int thumbHeight = Math.max(10, (int) (scrollbarHeight * thumbRatio));
            // Example: 10 items and 4 rows give a 76-pixel track and a thumb of max(10, 30) = 30;
            // at offset 3 of 6 the thumb starts 23 pixels below y + 1.
            int thumbY = y + 1 + (int) ((scrollbarHeight - thumbHeight) * ((float) scrollOffset / maxScroll));
            guiGraphics.fill(scrollbarX, y + 1, scrollbarX + 3, y + height - 1, 0x40FFFFFF);
            guiGraphics.fill(scrollbarX, thumbY, scrollbarX + 3, thumbY + thumbHeight, 0x80FFFFFF);
        }
    }

    private void renderSuggestions(GuiGraphicsExtractor guiGraphics, Minecraft client,
            int x, int y, int width, int mouseX, int mouseY) {
        int visibleCount = getVisibleSuggestionCount();
        int totalHeight = visibleCount * ITEM_HEIGHT + 2;
        int maxSuggestionScroll = Math.max(0, currentSuggestions.size() - MAX_VISIBLE_SUGGESTIONS);
        // Clamped here as well, since the list may have shrunk since the last scroll or key press.
        suggestionScrollOffset = Mth.clamp(suggestionScrollOffset, 0, maxSuggestionScroll);

        // Border
        guiGraphics.fill(x - 1, y - 1, x + width + 1, y + totalHeight + 1, SUGGESTION_BORDER);
        // The border fill is one pixel larger on every side, so the border lies just outside the
        // given bounds.
        guiGraphics.fill(x, y, x + width, y + totalHeight, SUGGESTION_BG);

        // Enable scissor for suggestions
        guiGraphics.enableScissor(x, y + 1, x + width, y + totalHeight - 1);

        for (int i = 0; i < visibleCount; i++) {
            int suggestionIndex = i + suggestionScrollOffset;
            // Ends the loop early if the offset leaves fewer entries than visible rows.
            if (suggestionIndex >= currentSuggestions.size()) break;

            int itemY = y + 1 + i * ITEM_HEIGHT;
            boolean isHovered = mouseX >= x && mouseX < x + width &&
                    mouseY >= itemY && mouseY < itemY + ITEM_HEIGHT;
            boolean isSelected = suggestionIndex == selectedSuggestion;

            // The keyboard selection takes precedence over mouse hover when both fall on the same
            // row.
            if (isSelected) {
                guiGraphics.fill(x + 1, itemY, x + width - 1, itemY + ITEM_HEIGHT, SUGGESTION_SELECTED);
            } else if (isHovered) {
                guiGraphics.fill(x + 1, itemY, x + width - 1, itemY + ITEM_HEIGHT, SUGGESTION_HOVER);
            }

            String suggestionText = currentSuggestions.get(suggestionIndex);
            int maxTextWidth = width - 8;
            if (client.font.width(suggestionText) > maxTextWidth) {
                // Cut the same way as list rows, to the widest prefix that leaves room for "...".
                suggestionText = client.font.plainSubstrByWidth(suggestionText, maxTextWidth - client.font.width("...")) + "...";
            }
            guiGraphics.text(client.font, Component.literal(suggestionText),
                    x + 4, itemY + 4, TEXT_COLOR, true);
        }

        guiGraphics.disableScissor();

        // Scrollbar
        if (currentSuggestions.size() > MAX_VISIBLE_SUGGESTIONS) {
            // Drawn only when there are more than 5 suggestions, which keeps the divisor below
            // positive.
            int scrollbarX = x + width - 4;
            int scrollbarHeight = totalHeight - 2;
            float thumbRatio = (float) MAX_VISIBLE_SUGGESTIONS / currentSuggestions.size();
            int thumbHeight = Math.max(8, (int) (scrollbarHeight * thumbRatio));
            // Example: 10 suggestions give an 80-pixel track and a thumb of 80 * 5 / 10 = 40; at
            // offset 5, the maximum, the thumb reaches the bottom.
            int thumbY = y + 1 + (int) ((scrollbarHeight - thumbHeight) * ((float) suggestionScrollOffset / maxSuggestionScroll));
            guiGraphics.fill(scrollbarX, y + 1, scrollbarX + 3, y + totalHeight - 1, 0x40FFFFFF);
            guiGraphics.fill(scrollbarX, thumbY, scrollbarX + 3, thumbY + thumbHeight, 0x80FFFFFF);
        }
    }

    // ==================== Input Handling ====================

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean consumed) {
        // A click already taken by another widget is ignored entirely, without changing focus.
        if (consumed) return false;
        if (!visible || !active) return false;

        // Convert MouseButtonEvent to raw values
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();

        // Only button index 1 goes on; any other button returns false without touching focus or
        // suggestions.
        if (button != 1) return false;

        // Check scissor bounds
        if (!isWithinScissorBounds(mouseY)) return false;

        // Together with listY below, this matches the layout used in extractRenderState; the two
        // must change together.
        int contentY = y + LABEL_HEIGHT + PADDING;
        int inputWidth = width - BUTTON_SIZE - PADDING;

        // Check suggestions click first (they're rendered on top)
        if (showSuggestions && !currentSuggestions.isEmpty() && inputFocused) {
            // Suggestions are tested before the input and list because they are drawn on top of
            // the list.
            int suggestionY = getSuggestionY();
            int visibleCount = getVisibleSuggestionCount();
            for (int i = 0; i < visibleCount; i++) {
                int suggestionIndex = i + suggestionScrollOffset;
                if (suggestionIndex >= currentSuggestions.size()) break;

                int itemY = suggestionY + 1 + i * ITEM_HEIGHT;
                // The hit width inputWidth equals getSuggestionWidth, so the clickable rows match
                // the drawn ones.
                if (mouseX >= x && mouseX < x + inputWidth &&
                    mouseY >= itemY && mouseY < itemY + ITEM_HEIGHT &&
                    isWithinScissorBounds(itemY)) {
                    // Select suggestion
                    inputText = new StringBuilder(currentSuggestions.get(suggestionIndex));
                    // Accepting a suggestion only fills the field; the item is added later by
                    // Enter or the "+" button.
                    cursorPosition = inputText.length();
                    showSuggestions = false;
                    suggestionScrollOffset = 0;
                    return true;
                }
            }
        }

        // Check input field click
        if (mouseX >= x && mouseX < x + inputWidth &&
            mouseY >= contentY && mouseY < contentY + INPUT_HEIGHT &&
            isWithinScissorBounds(contentY)) {
            // Focus input
            setInputFocused(true);
            // Both flags are set: focused for the screen's focus tracking, and inputFocused,
            // through setInputFocused, for typing and for Minecraft's text-input notification.
            this.focused = true;

            // Calculate cursor position from click
            Minecraft client = Minecraft.getInstance();
            int relativeX = (int) mouseX - x - 4;
            // plainSubstrByWidth returns the longest prefix that fits in the clicked width, and
            // its length becomes the cursor index; a click left of the text gives 0.
            cursorPosition = client.font.plainSubstrByWidth(inputText.toString(), Math.max(0, relativeX)).length();
            return true;
        }

        // Check add button
        int addButtonX = x + width - BUTTON_SIZE;
        if (mouseX >= addButtonX && mouseX < addButtonX + BUTTON_SIZE &&
            mouseY >= contentY && mouseY < contentY + INPUT_HEIGHT &&
            isWithinScissorBounds(contentY)) {
            // Has the same effect as Enter without a selected suggestion: the trimmed text is
            // added unless it is empty or a duplicate.
            addCurrentItem();
            return true;
        }

        // Check list items
        int listY = contentY + INPUT_HEIGHT + PADDING;
        int listHeight = height - LABEL_HEIGHT - INPUT_HEIGHT - PADDING * 3;

        // Also check if click is within list's scissor bounds
        int effectiveListY = useScissorBounds ? Math.max(listY, scissorTop) : listY;
        // The list's hit area is its rectangle intersected with the clip band, so rows scrolled
        // out of view do not react.
        int effectiveListBottom = useScissorBounds ? Math.min(listY + listHeight, scissorBottom) : (listY + listHeight);

        if (mouseX >= x && mouseX < x + width && mouseY >= effectiveListY && mouseY < effectiveListBottom) {
            // Unfocus input when clicking on list
            setInputFocused(false);
            // Clicking the list closes text entry but leaves the widget-level focused flag as it
            // is.
            showSuggestions = false;

            // Must use the same formula as renderListArea so that clicks line up with the drawn
            // rows.
            int visibleItems = (listHeight - 2) / ITEM_HEIGHT;
            for (int i = 0; i < visibleItems && (i + scrollOffset) < items.size(); i++) {
                int itemIndex = i + scrollOffset;
                int itemY = listY + 1 + i * ITEM_HEIGHT;

                // Remove button click
                int removeX = x + width - BUTTON_SIZE - 2;
                // Only the remove column reacts; a click elsewhere on a row selects nothing.
                if (mouseX >= removeX && mouseX < removeX + BUTTON_SIZE &&
                    mouseY >= itemY && mouseY < itemY + ITEM_HEIGHT &&
                    isWithinScissorBounds(itemY)) {
                    removeItem(itemIndex);
                    return true;
                }
            }
            // Clicked on list area but not on a button - still consume to prevent other widgets
            return true;
        }

        // Clicked outside - unfocus input
        setInputFocused(false);
        // Returns false so that other widgets can still handle the click; the focused flag is not
        // cleared here.
        showSuggestions = false;
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Every key is ignored unless the text field has input focus, so screen shortcuts pass
        // through.
        if (!inputFocused) return false;

        // Extract raw values from KeyEvent
        int keyCode = event.shortcutKey();
        int modifiers = event.modifiers();
        // The returned keyCode drives the switch below, while ctrl is used only by the paste case.
        boolean ctrl = (modifiers & 192) != 0; // Check for either CTRL modifier

        // Escape to close suggestions
        if (event.isEscape()) {
            // Clearing the selection means a following Enter adds the typed text rather than a
            // suggestion; the focus stays.
            showSuggestions = false;
            selectedSuggestion = -1;
            suggestionScrollOffset = 0;
            return true;
        }

        // Handle keys by raw key code
        switch (keyCode) {
            case 8: // BACKSPACE
                // Deletes the character before the cursor and moves the cursor back onto the gap.
                if (cursorPosition > 0) {
                    inputText.deleteCharAt(cursorPosition - 1);
                    cursorPosition--;
                    updateSuggestions();
                }
                return true;

            case 127: // DELETE
                // Deletes the character at the cursor without moving the cursor.
                if (cursorPosition < inputText.length()) {
                    inputText.deleteCharAt(cursorPosition);
                    updateSuggestions();
                }
                return true;

            // The cursor keys below only move the index; they do not refresh suggestions.
            case 1073741904: // LEFT
                if (cursorPosition > 0) {
                    cursorPosition--;
                }
                return true;

            case 1073741903: // RIGHT
                if (cursorPosition < inputText.length()) {
                    cursorPosition++;
                }
                return true;

            case 1073741898: // HOME
                cursorPosition = 0;
                return true;

            case 1073741901: // END
                cursorPosition = inputText.length();
                return true;

            case 1073741905: // DOWN - navigate suggestions
                if (showSuggestions && !currentSuggestions.isEmpty()) {
                    if (selectedSuggestion < currentSuggestions.size() - 1) {
                        selectedSuggestion++;
                        // Scroll if needed
                        if (selectedSuggestion >= suggestionScrollOffset + MAX_VISIBLE_SUGGESTIONS) {
                            // Keeps the selection on the last visible row; for example, moving
                            // from 4 to 5 with offset 0 gives 5 >= 5, so the offset becomes 1.
                            suggestionScrollOffset = selectedSuggestion - MAX_VISIBLE_SUGGESTIONS + 1;
                        }
                    }
                    return true;
                }
                // Breaks out to return false when no dropdown is showing, so the key remains
                // available to other listeners.
                break;

            case 1073741906: // UP - navigate suggestions
                if (showSuggestions && !currentSuggestions.isEmpty()) {
                    if (selectedSuggestion > 0) {
                        selectedSuggestion--;
                        // Scroll if needed
                        if (selectedSuggestion < suggestionScrollOffset) {
                            // Moving above the first visible row scrolls up so that the selected
                            // row becomes the first one.
                            suggestionScrollOffset = selectedSuggestion;
                        }
                    }
                    return true;
                }
                break;

            case 9: // TAB - accept suggestion
                // Tab fills in the selection without adding it and returns false when nothing is
                // selected.
                if (showSuggestions && selectedSuggestion >= 0 && selectedSuggestion < currentSuggestions.size()) {
                    inputText = new StringBuilder(currentSuggestions.get(selectedSuggestion));
                    cursorPosition = inputText.length();
                    showSuggestions = false;
                    suggestionScrollOffset = 0;
                    return true;
                }
                break;

            case 13: // ENTER - select suggestion and add
            case 1073741912: // KEYPAD_ENTER
                // updateSuggestions preselects index 0, so while the dropdown is showing, Enter
                // adds the first suggestion unless the selection was moved or cleared with Escape.
                if (showSuggestions && selectedSuggestion >= 0 && selectedSuggestion < currentSuggestions.size()) {
                    inputText = new StringBuilder(currentSuggestions.get(selectedSuggestion));
                    cursorPosition = inputText.length();
                }
                addCurrentItem();
                // Returns true even when addCurrentItem rejects empty or duplicate text.
                return true;

            case 118: // CTRL+V
                if (ctrl) {
                    String clipboard = Minecraft.getInstance().keyboardHandler.getClipboard();
                    if (clipboard != null) {
                        // Replace newlines with spaces and drop carriage returns
                        clipboard = clipboard.replace("\n", " ").replace("\r", "");
                        inputText.insert(cursorPosition, clipboard);
                        // The cursor jumps to the end of the inserted text.
                        cursorPosition += clipboard.length();
                        updateSuggestions();
                    }
                    return true;
                }
                break;
        }

        return false;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Characters are accepted only while the text field has input focus.
        if (!inputFocused) return false;

        // Extract the character from CharacterEvent
        int codepoint = event.codepoint();
        // The cast keeps the low 16 bits of the code point.
        char chr = (char) codepoint;

        // Code points below 32 are control characters; they are rejected and passed on by
        // returning false.
        if (chr >= 32) { // Accept printable characters
            inputText.insert(cursorPosition, chr);
            cursorPosition++;
            updateSuggestions();
            return true;
        }

        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!visible || !active) return false;

        // Check scissor bounds
        if (!isWithinScissorBounds(mouseY)) return false;

        // Check suggestions scroll
        if (showSuggestions && !currentSuggestions.isEmpty() && inputFocused && isMouseOverSuggestions(mouseX, mouseY)) {
            int maxSuggestionScroll = Math.max(0, currentSuggestions.size() - MAX_VISIBLE_SUGGESTIONS);
            // The wheel delta is subtracted, so a positive scrollY moves toward the first entry;
            // the int cast turns deltas between -1 and 1 into no movement.
            suggestionScrollOffset = Mth.clamp(suggestionScrollOffset - (int) scrollY, 0, maxSuggestionScroll);
            return true;
        }

        // Check list scroll
        int listY = y + LABEL_HEIGHT + INPUT_HEIGHT + PADDING * 2;
        // Works out to the same listY as in mouseClicked, and to the same height and row count as
        // in rendering.
        int listHeight = height - LABEL_HEIGHT - INPUT_HEIGHT - PADDING * 3;

        // Also check if cursor is within list's scissor bounds
        int effectiveListY = useScissorBounds ? Math.max(listY, scissorTop) : listY;
        int effectiveListBottom = useScissorBounds ? Math.min(listY + listHeight, scissorBottom) : (listY + listHeight);

        if (mouseX >= x && mouseX < x + width && mouseY >= effectiveListY && mouseY < effectiveListBottom) {
            int visibleItems = (listHeight - 2) / ITEM_HEIGHT;
            int maxScroll = Math.max(0, items.size() - visibleItems);
            // One wheel notch moves one row, clamped by the same maxScroll as in rendering.
            scrollOffset = Mth.clamp(scrollOffset - (int) scrollY, 0, maxScroll);
            return true;
        }

        return false;
    }

    // ==================== Autocomplete ====================

    private void updateSuggestions() {
        String input = inputText.toString();

        // Empty text closes the dropdown and clears the selection without asking the provider.
        if (input.isEmpty()) {
            currentSuggestions = new ArrayList<>();
            showSuggestions = false;
            selectedSuggestion = -1;
            suggestionScrollOffset = 0;
            return;
        }

        // The provider's result is copied into a new ArrayList, so later clamping and indexing
        // never touch the provider's list.
        currentSuggestions = new ArrayList<>(suggestionProvider.getSuggestions(input, MAX_SUGGESTIONS));

        showSuggestions = !currentSuggestions.isEmpty();
        // Preselects the first entry whenever any suggestion exists, which is what makes Enter
        // accept it by default.
        selectedSuggestion = showSuggestions ? 0 : -1;
        suggestionScrollOffset = 0;
    }

    // ==================== List Operations ====================

    private void addCurrentItem() {
        // Surrounding whitespace is trimmed before the checks, so "  x " is stored as "x".
        String text = inputText.toString().trim();
        // Duplicates are found with an exact, case-sensitive equals; a rejected entry leaves the
        // input text unchanged so it can be edited.
        if (!text.isEmpty() && !items.contains(text)) {
            items.add(text);
            inputText = new StringBuilder();
            cursorPosition = 0;
            showSuggestions = false;
            selectedSuggestion = -1;
            suggestionScrollOffset = 0;
            notifyChange();
        }
    }

    private void removeItem(int index) {
        // Out-of-range indices are ignored; the scroll offset is clamped again on the next render.
        if (index >= 0 && index < items.size()) {
            items.remove(index);
            notifyChange();
        }
    }

    private void notifyChange() {
        if (onValueChanged != null) {
            // The change callback runs before the save callback and receives a copy, so it cannot
            // modify the widget's list.
            onValueChanged.accept(new ArrayList<>(items));
        }
        if (onSave != null) {
            onSave.run();
        }
    }

    // ==================== GuiEventListener ====================

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
        // Losing widget focus also drops input focus and hides the dropdown; gaining it does not
        // focus the input until the field is clicked.
        if (!focused) {
            setInputFocused(false);
            showSuggestions = false;
        }
    }

    private void setInputFocused(boolean focused) {
        this.inputFocused = focused;
        // Notify Minecraft for IME support
        Minecraft.getInstance().onTextInputFocusChange(this, focused);
    }

    // ==================== NarratableEntry ====================

    @Override
    public NarratableEntry.NarrationPriority narrationPriority() {
        // The widget is narrated only while it holds widget-level focus.
        return focused ? NarratableEntry.NarrationPriority.FOCUSED : NarratableEntry.NarrationPriority.NONE;
    }

    @Override
    public void updateNarration(NarrationElementOutput output) {
        // Produces a title such as "Tags: 3 items", built from the label and the current item
        // count.
        output.add(NarratedElementType.TITLE, Component.literal(label + ": " + items.size() + " items"));
    }

    @Override
    public @Nullable ComponentPath nextFocusPath(FocusNavigationEvent event) {
        // Returning null gives focus navigation no path into this widget, so it gains focus only
        // through mouse clicks.
        return null;
    }
}
