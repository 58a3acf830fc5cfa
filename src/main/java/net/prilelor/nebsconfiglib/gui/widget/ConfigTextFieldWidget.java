/*
 * Draws a labelled text box for a config screen and edits its contents in response to mouse
 * clicks, key presses, typed characters and scroll events. It works in one of two modes: a
 * single-line mode that scrolls horizontally, or a multi-line mode that scrolls vertically with
 * easing. All editing acts on one StringBuilder through the character index cursorPosition, with
 * selectionStart as an optional anchor. Line-aware helpers find a line's index, start and column
 * by scanning that buffer for newline characters. Every edit goes through onTextChanged, which
 * first recomputes scroll so the cursor stays in view and then passes the whole text to the value
 * callback, followed by the save callback. Each render call reads the same state, advancing the
 * blink timer and easing the vertical scroll toward its target.
 */
package net.prilelor.nebsconfiglib.gui.widget;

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
 * Custom text field widget for the config screen
 * Supports both single-line and multi-line text entry
 */
public class ConfigTextFieldWidget implements Renderable, GuiEventListener, NarratableEntry {

    /**
     * Drawn above the field, and also narrated as "label: text".
     */
    private final String label;
    /**
     * May be null; when set, it receives the full text after each edit, before onSave runs.
     */
    private final Consumer<String> onValueChanged;
    /**
     * May be null; runs after onValueChanged on every edit, so each keystroke triggers a save.
     */
    private final Runnable onSave;
    /**
     * Fixed at construction; decides the scroll axis and whether Enter, typed newlines and pasted
     * newlines are kept.
     */
    private final boolean multiLineEnabled;

    /**
     * x, y, width and height describe the field box only, not the label; y sits 18 pixels below
     * entryY when set through the constructor or setEntryY.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * setY moves only the field, so the label stays at this value until setEntryY is called.
     */
    private int entryY; // The Y of the entry (label)

    /**
     * Lines are separated by '\n'; all cursor and selection indices point into this buffer.
     */
    private StringBuilder text = new StringBuilder();
    /**
     * Insertion point, kept between 0 and text.length() by the editing paths.
     */
    private int cursorPosition = 0;
    /**
     * Selection anchor, or -1 for none; the selection covers min..max of the anchor and
     * cursorPosition, so it can extend either way.
     */
    private int selectionStart = -1;
    /**
     * Always 0 in multi-line mode and never negative after updateScroll.
     */
    private int scrollOffset = 0;  // Horizontal scroll in pixels for single-line mode
    private float verticalScrollOffset = 0.0f; // Vertical scroll in pixels for multi-line mode
    /**
     * Input changes only this target; extractRenderState eases verticalScrollOffset toward it.
     */
    private float targetVerticalScrollOffset = 0.0f; // Target for smooth vertical scrolling

    private boolean focused = false;
    private boolean visible = true;
    private boolean active = true;

    /**
     * Incremented once per render call; the cursor shows while (timer / 10) is even, so it is on
     * for 10 frames and off for 10.
     */
    private int cursorBlinkTimer = 0;

    // Heights
    public static final int ENTRY_HEIGHT = 36;      // Total height for 1 entry (label + field)
    private static final int LABEL_HEIGHT = 12;     // Height for the label
    /**
     * With LABEL_HEIGHT this places the field top 18 pixels below the label, for example 100
     * becomes 118.
     */
    private static final int LABEL_GAP = 6;         // Gap between label and field
    private static final int FIELD_HEIGHT = 16;     // Height for single-line text field
    private static final int FIELD_PADDING = 4;     // Padding inside the field
    /**
     * Used to place lines, to map click heights back to lines and to compute total text height.
     */
    private static final int LINE_HEIGHT = 10;      // Height per line for multi-line

    // Colors
    private static final int TEXT_COLOR = 0xFFCCCCDD;
    private static final int LABEL_COLOR = 0xFFCCCCDD;
    private static final int FIELD_BG = 0xFF1A1A2E;
    private static final int FIELD_BORDER = 0xFF2A2A50;
    private static final int FIELD_BORDER_FOCUSED = 0xFF4040A0;
    private static final int CURSOR_COLOR = 0xFFFFFFFF;
    /**
     * The alpha of this color is below full, and the highlight is drawn before the text so the
     * text stays readable on top.
     */
    private static final int SELECTION_COLOR = 0x803050A0;
    private static final int PLACEHOLDER_COLOR = 0xFF666688;

    /**
     * While this is empty, an empty unfocused field draws nothing.
     */
    private String placeholder = "";

    /**
     * Single-line constructor
     */
    public ConfigTextFieldWidget(int x, int y, int width, String label, String initialValue,
                                  Consumer<String> onValueChanged, Runnable onSave) {
        // Delegates with multi-line mode off.
        this(x, y, width, label, initialValue, onValueChanged, onSave, false);
    }

    /**
     * Constructor with optional multi-line mode
     */
    public ConfigTextFieldWidget(int x, int y, int width, String label, String initialValue,
                                  Consumer<String> onValueChanged, Runnable onSave, boolean multiLineEnabled) {
        this.x = x;
        this.entryY = y;
        // The field top is derived from the label top, for example entryY 100 gives y 118.
        this.y = y + LABEL_HEIGHT + LABEL_GAP;
        this.width = width;
        this.height = FIELD_HEIGHT;
        this.label = label;
        // A null initial value becomes an empty buffer.
        this.text = new StringBuilder(initialValue != null ? initialValue : "");
        // The cursor starts at the end of the initial text.
        this.cursorPosition = text.length();
        this.onValueChanged = onValueChanged;
        this.onSave = onSave;
        this.multiLineEnabled = multiLineEnabled;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getText() {
        return text.toString();
    }

    public void setText(String newText) {
        // Replaces the buffer without calling onTextChanged, so neither callback fires for
        // programmatic updates.
        this.text = new StringBuilder(newText != null ? newText : "");
        // Keeps the old cursor unless it now lies past the end; for example, cursor 8 with new
        // text "abc" becomes 3.
        this.cursorPosition = Math.min(cursorPosition, text.length());
        this.selectionStart = -1;
        updateScroll();
    }

    public String[] getLines() {
        // A limit of -1 keeps trailing empty strings, so "a\n" gives ["a", ""], which matches
        // getLineCount's result of 2; empty text gives one empty line.
        return text.toString().split("\n", -1);
    }

    public int getLineCount() {
        // Counts newlines plus one, so empty text and text without newlines both count as one
        // line.
        if (text.isEmpty()) return 1;
        int count = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') count++;
        }
        return count;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * Sets the entry Y (top of label) and recalculates the field Y
     */
    public void setEntryY(int entryY) {
        this.entryY = entryY;
        // Keeps the field offset from the label consistent when the list relayouts entries.
        this.y = entryY + LABEL_HEIGHT + LABEL_GAP;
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
        // Always returns the constant 36, even after setFieldHeight changes the box.
        return ENTRY_HEIGHT; // Returns total height for 1 full entry
    }

    public int getFieldHeight() {
        // Height of the box itself; the visible row area is derived from it in the scroll and
        // click code.
        return height;
    }

    public void setFieldHeight(int height) {
        this.height = height;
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

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float delta) {
        // A hidden field also stops its blink timer and scroll easing.
        if (!visible) return;

        Minecraft minecraft = Minecraft.getInstance();
        cursorBlinkTimer++;

        // Animate vertical scroll
        if (Math.abs(verticalScrollOffset - targetVerticalScrollOffset) > 0.5f) {
            // Moves 30% of the remaining distance per frame, for example 0 toward 20 goes 6, 10.2,
            // 13.14 and so on, snapping once within half a pixel.
            verticalScrollOffset += (targetVerticalScrollOffset - verticalScrollOffset) * 0.3f;
        } else {
            verticalScrollOffset = targetVerticalScrollOffset;
        }

        // Render label above the field
        guiGraphics.text(minecraft.font, Component.literal(label), x, entryY, LABEL_COLOR, true);

        // Render field background (with border)
        int borderColor = focused ? FIELD_BORDER_FOCUSED : FIELD_BORDER;
        // The border is a full rectangle in the border color, and the background is then drawn one
        // pixel inside it.
        guiGraphics.fill(x, y, x + width, y + height, borderColor);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, FIELD_BG);

        // Content area with scissor clipping
        int textAreaX = x + FIELD_PADDING;
        // The content area is inset by FIELD_PADDING on each side horizontally and by 1 pixel
        // vertically, so a width of 200 gives 192.
        int textAreaY = y + 1;
        int textAreaWidth = width - (FIELD_PADDING * 2);
        int textAreaHeight = height - 2;

        // Clips scrolled text, the cursor and the selection to the content area.
        guiGraphics.enableScissor(textAreaX, textAreaY,
                textAreaX + textAreaWidth, textAreaY + textAreaHeight);

        // Render text
        if (text.isEmpty() && !focused && !placeholder.isEmpty()) {
            // Shown only when the text is empty, the field is unfocused and a placeholder exists;
            // (height - 8) / 2 centres 8-pixel glyphs, giving 4 at height 16.
            guiGraphics.text(minecraft.font, Component.literal(placeholder),
                    textAreaX, y + (height - 8) / 2, PLACEHOLDER_COLOR, true);
        } else {
            renderText(guiGraphics, minecraft, textAreaX, textAreaY, textAreaWidth, textAreaHeight);
        }

        // Clipping must be turned off before the scroll indicator, which lies outside the content
        // area.
        guiGraphics.disableScissor();

        // Scroll indicator if content exceeds height
        if (multiLineEnabled && getTotalTextHeight() > height - 4) {
            // Drawn when line count times 10 exceeds height - 4.
            drawScrollIndicator(guiGraphics);
        }
    }

    private void renderText(GuiGraphicsExtractor guiGraphics, Minecraft minecraft, int textAreaX, int textAreaY, int textAreaWidth, int textAreaHeight) {
        String[] lines = getLines();

        if (!multiLineEnabled) {
            // Single-line mode: render the only line
            String line = lines.length > 0 ? lines[0] : "";
            int lineY = y + (height - 8) / 2;
            // The text is shifted left by the horizontal scroll, and the scissor hides what falls
            // before the area.
            int textX = textAreaX - scrollOffset;

            // Draw selection
            if (selectionStart >= 0 && focused) {
                drawSelectionForLine(guiGraphics, minecraft, line, 0, textX, lineY);
            }

            // Draw text
            guiGraphics.text(minecraft.font, Component.literal(line), textX, lineY, TEXT_COLOR, true);

            // Draw cursor
            if (focused && (cursorBlinkTimer / 10) % 2 == 0) {
                // The column is clamped to the line length before substring so the cursor cannot
                // index past the line.
                int cursorPosInLine = getCursorPositionInLine();
                String beforeCursor = line.substring(0, Math.min(cursorPosInLine, line.length()));
                int cursorX = textX + minecraft.font.width(beforeCursor);
                // A 1-pixel-wide bar spanning lineY - 1 to lineY + 9.
                guiGraphics.fill(cursorX, lineY - 1, cursorX + 1, lineY + 9, CURSOR_COLOR);
            }
        } else {
            // Multi-line mode
            int textStartY = y + FIELD_PADDING;

            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                int lineY = (int)(textStartY + (i * LINE_HEIGHT) - verticalScrollOffset);

                // Skip lines out of view
                if (lineY < y - LINE_HEIGHT || lineY > y + height) continue;

                // Multi-line mode never shifts horizontally, so long lines are cut off by the
                // scissor.
                int textX = textAreaX;

                // Draw selection for this line
                if (selectionStart >= 0 && focused) {
                    drawSelectionForLine(guiGraphics, minecraft, line, i, textX, lineY);
                }

                // Draw text (no horizontal scroll in multi-line)
                guiGraphics.text(minecraft.font, Component.literal(line), textX, lineY, TEXT_COLOR, true);

                // Draw cursor if on this line
                if (focused && (cursorBlinkTimer / 10) % 2 == 0) {
                    // Recomputed for every drawn line by scanning the buffer.
                    int cursorLineIndex = getLineIndexForCursor();
                    if (i == cursorLineIndex) {
                        int cursorPosInLine = getCursorPositionInLine();
                        String beforeCursor = line.substring(0, Math.min(cursorPosInLine, line.length()));
                        int cursorX = textX + minecraft.font.width(beforeCursor);
                        guiGraphics.fill(cursorX, lineY - 1, cursorX + 1, lineY + 9, CURSOR_COLOR);
                    }
                }
            }
        }
    }

    private int getTotalTextHeight() {
        return getLineCount() * LINE_HEIGHT;
    }

    private void drawSelectionForLine(GuiGraphicsExtractor guiGraphics, Minecraft minecraft, String line, int lineIndex, int textX, int lineY) {
        // Turns this line's span into absolute buffer indices, so it can be compared with the
        // normalised selection.
        int lineStart = getCharIndexForLine(lineIndex);
        int lineEnd = lineStart + line.length();

        int selStart = Math.min(selectionStart, cursorPosition);
        int selEnd = Math.max(selectionStart, cursorPosition);

        // Lines that the selection does not overlap draw nothing.
        if (selEnd <= lineStart || selStart >= lineEnd) return;

        // Clamps the selection to this line; for example, a line starting at 10 with length 5 and
        // selection 8..12 gives local 0..2.
        int localSelStart = Math.max(0, selStart - lineStart);
        int localSelEnd = Math.min(line.length(), selEnd - lineStart);

        String beforeSel = line.substring(0, localSelStart);
        String selected = line.substring(localSelStart, localSelEnd);

        int selX = textX + minecraft.font.width(beforeSel);
        int selWidth = minecraft.font.width(selected);

        guiGraphics.fill(selX, lineY - 1, selX + selWidth, lineY + 9, SELECTION_COLOR);
    }

    private int getCharIndexForLine(int lineIndex) {
        if (lineIndex <= 0) return 0;
        int index = 0;
        int currentLine = 0;
        while (index < text.length() && currentLine < lineIndex) {
            if (text.charAt(index) == '\n') {
                currentLine++;
            }
            index++;
        }
        return index;
    }

    private int getLineIndexForCursor() {
        int lineIndex = 0;
        // Counts only newlines strictly before the cursor, so a cursor just after '\n' belongs to
        // the next line.
        for (int i = 0; i < cursorPosition && i < text.length(); i++) {
            if (text.charAt(i) == '\n') lineIndex++;
        }
        return lineIndex;
    }

    private int getCursorPositionInLine() {
        int lineStart = 0;
        // The column is the cursor minus the index after the last newline before it, for example 1
        // for cursor 4 in "ab\ncd".
        for (int i = 0; i < cursorPosition && i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lineStart = i + 1;
            }
        }
        return cursorPosition - lineStart;
    }

    private void drawScrollIndicator(GuiGraphicsExtractor guiGraphics) {
        int totalHeight = getTotalTextHeight();
        int visibleHeight = height - 4;

        if (totalHeight <= visibleHeight) return;

        int scrollBarX = x + width - 3;
        int scrollBarHeight = height - 4;

        // Indicator size
        float ratio = (float)visibleHeight / totalHeight;
        int indicatorHeight = Math.max(8, (int)(scrollBarHeight * ratio));

        // Indicator position
        float maxScroll = Math.max(1, totalHeight - visibleHeight);
        // Continuing the example, maxScroll is 24, so offset 12 gives ratio 0.5 and the indicator
        // starts 6 pixels into the track.
        float scrollRatio = verticalScrollOffset / maxScroll;
        int indicatorY = y + 2 + (int)((scrollBarHeight - indicatorHeight) * scrollRatio);

        // Draw track and indicator
        guiGraphics.fill(scrollBarX, y + 2, scrollBarX + 2, y + height - 2, 0x40FFFFFF);
        guiGraphics.fill(scrollBarX, indicatorY, scrollBarX + 2, indicatorY + indicatorHeight, 0x80FFFFFF);
    }

    private void updateScroll() {
        Minecraft minecraft = Minecraft.getInstance();

        if (!multiLineEnabled) {
            // Horizontal scroll for single-line mode
            int cursorLine = getLineIndexForCursor();
            String[] lines = getLines();
            String currentLine = cursorLine < lines.length ? lines[cursorLine] : "";
            int cursorPosInLine = getCursorPositionInLine();
            String beforeCursor = currentLine.substring(0, Math.min(cursorPosInLine, currentLine.length()));
            // The cursor's pixel distance from the line start, before scrolling.
            int cursorX = minecraft.font.width(beforeCursor);

            int textAreaWidth = width - (FIELD_PADDING * 2);

            // Keeps a 4-pixel margin on the right; for example, a content width of 192 with
            // cursorX 250 and offset 0 gives an offset of 62.
            if (cursorX - scrollOffset > textAreaWidth - 4) {
                scrollOffset = cursorX - textAreaWidth + 4;
            } else if (cursorX - scrollOffset < 0) {
                // Scrolls left just far enough that the cursor sits at the area's left edge.
                scrollOffset = cursorX;
            }

            scrollOffset = Math.max(0, scrollOffset);
        } else {
            // Vertical scroll for multi-line mode
            scrollOffset = 0; // No horizontal scroll

            int cursorLine = getLineIndexForCursor();
            int cursorPixelY = cursorLine * LINE_HEIGHT;
            // The visible height here is height minus padding on both sides, for example 8 rows of
            // 10 pixels need a height of 88.
            int visibleHeight = height - (FIELD_PADDING * 2);
            float maxScroll = Math.max(0, getTotalTextHeight() - visibleHeight);

            // Adjust target scroll
            if (cursorPixelY < targetVerticalScrollOffset) {
                // Cursor is above the visible area
                targetVerticalScrollOffset = cursorPixelY;
            } else if (cursorPixelY + LINE_HEIGHT > targetVerticalScrollOffset + visibleHeight) {
                // Cursor is below the visible area
                targetVerticalScrollOffset = cursorPixelY + LINE_HEIGHT - visibleHeight;
            }

            // Clamping the drawn offset too stops it from resting beyond content that an edit just
            // shortened.
            targetVerticalScrollOffset = Mth.clamp(targetVerticalScrollOffset, 0, maxScroll);
            verticalScrollOffset = Mth.clamp(verticalScrollOffset, 0, maxScroll);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean consumed) {
        // Does nothing when an earlier listener already consumed the click.
        if (consumed || !visible || !active) return false;

        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();

        boolean wasInField = isMouseOverField(mouseX, mouseY);
        // Focus follows every click, so clicking anywhere outside the box unfocuses the field.
        setTextInputFocus(wasInField);

        if (wasInField) {
            // Only this button value moves the cursor and clears the selection; other buttons only
            // focus.
            if (button == 1) { // Primary button
                setCursorFromMouse(mouseX, mouseY);
                selectionStart = -1;
                return true;
            }
        }

        // Returns false for clicks outside the box so other widgets can handle them.
        return false;
    }

    private boolean isMouseOverField(double mouseX, double mouseY) {
        // Only the box counts as a hit; the label above it is not clickable.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private void setCursorFromMouse(double mouseX, double mouseY) {
        Minecraft minecraft = Minecraft.getInstance();
        int textAreaX = x + FIELD_PADDING;

        if (multiLineEnabled) {
            int textStartY = y + FIELD_PADDING;
            float relativeY = (float)(mouseY - textStartY + verticalScrollOffset);
            int clickedLine = (int)(relativeY / LINE_HEIGHT);
            clickedLine = Mth.clamp(clickedLine, 0, getLineCount() - 1);

            String[] lines = getLines();

            // Calculate the starting character index for the clicked line
            int charIndex = getCharIndexForLine(clickedLine);

            // Find position in line
            String line = clickedLine < lines.length ? lines[clickedLine] : "";
            int relativeX = (int)mouseX - textAreaX;
            // plainSubstrByWidth returns the longest prefix that fits the width, and its length
            // becomes the column.
            int posInLine = minecraft.font.plainSubstrByWidth(line, Math.max(0, relativeX)).length();

            cursorPosition = charIndex + posInLine;
        } else {
            // Single-line mode
            String[] lines = getLines();
            String line = lines.length > 0 ? lines[0] : "";
            // Adds the horizontal scroll to turn a screen position into a position within the
            // text.
            int relativeX = (int)mouseX - textAreaX + scrollOffset;
            cursorPosition = minecraft.font.plainSubstrByWidth(line, Math.max(0, relativeX)).length();
        }

        // Keeps the mouse-derived index within the buffer before the scroll update.
        cursorPosition = Mth.clamp(cursorPosition, 0, text.length());
        updateScroll();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!focused || !active) return false;

        int keyCode = event.shortcutKey();
        int modifiers = event.modifiers();
        // Each flag accepts either of two modifier bits.
        boolean shift = (modifiers & 1) != 0 || (modifiers & 2) != 0;
        boolean ctrl = (modifiers & (1 << 6)) != 0 || (modifiers & (1 << 7)) != 0;

        // Handle shift+navigation to extend selection
        boolean isNavigationKey = keyCode == 1073741904 || keyCode == 1073741903 ||
                                   keyCode == 1073741906 || keyCode == 1073741905 ||
                                   keyCode == 1073741898 || keyCode == 1073741901;

        // Sets the anchor before the cursor moves, so the first shifted move selects from the old
        // position, while later ones keep the anchor.
        if (shift && isNavigationKey) {
            if (selectionStart < 0) {
                selectionStart = cursorPosition;
            }
        }

        switch (keyCode) {
            // Deletes the selection if there is one, otherwise the character before the cursor; at
            // index 0 it still consumes the key.
            case 8: // Backspace
                if (hasSelection()) {
                    deleteSelection();
                } else if (cursorPosition > 0) {
                    text.deleteCharAt(cursorPosition - 1);
                    cursorPosition--;
                    onTextChanged();
                } selectionStart = -1;
                return true;

            // Deletes the selection or the character at the cursor; at the end it still consumes
            // the key.
            case 127: // Delete
                if (hasSelection()) {
                    deleteSelection();
                } else if (cursorPosition < text.length()) {
                    text.deleteCharAt(cursorPosition);
                    onTextChanged();
                } selectionStart = -1;
                return true;

            // With ctrl it jumps to a word start through findWordBoundary.
            case 1073741904: // Left arrow
                if (cursorPosition > 0) {
                    if (ctrl) {
                        cursorPosition = findWordBoundary(-1);
                    } else {
                        cursorPosition--;
                    }
                }
                if (!shift) selectionStart = -1;
                updateScroll();
                return true;

            case 1073741903: // Right arrow
                if (cursorPosition < text.length()) {
                    if (ctrl) {
                        cursorPosition = findWordBoundary(1);
                    } else {
                        cursorPosition++;
                    }
                }
                if (!shift) selectionStart = -1;
                updateScroll();
                return true;

            // In single-line mode Up and Down are consumed without moving.
            case 1073741906: // Up arrow
                if (multiLineEnabled) {
                    moveCursorVertically(-1);
                    if (!shift) selectionStart = -1;
                }
                return true;

            case 1073741905: // Down arrow
                if (multiLineEnabled) {
                    moveCursorVertically(1);
                    if (!shift) selectionStart = -1;
                }
                return true;

            case 1073741898: // Home
                // With ctrl it goes to the buffer start, otherwise to the start of the cursor's
                // line.
                cursorPosition = ctrl ? 0 : getCharIndexForLine(getLineIndexForCursor());
                if (!shift) selectionStart = -1;
                updateScroll();
                return true;

            case 1073741901: // End
                if (ctrl) {
                    cursorPosition = text.length();
                } else {
                    int lineIndex = getLineIndexForCursor();
                    String[] lines = getLines();
                    // The line start plus the line length puts the cursor just before that line's
                    // newline.
                    cursorPosition = getCharIndexForLine(lineIndex) +
                            (lineIndex < lines.length ? lines[lineIndex].length() : 0);
                }
                if (!shift) selectionStart = -1;
                updateScroll();
                return true;

            // Selects everything without a scroll update; without ctrl this falls to return false,
            // so the letter arrives later through charTyped.
            case 97: // A - Select All
                if (ctrl) {
                    selectionStart = 0;
                    cursorPosition = text.length();
                    return true;
                }
                break;

            case 99: // C - Copy
                if (ctrl && hasSelection()) {
                    Minecraft.getInstance().keyboardHandler.setClipboard(getSelectedText());
                    return true;
                }
                break;

            case 120: // X - Cut
                if (ctrl && hasSelection()) {
                    Minecraft.getInstance().keyboardHandler.setClipboard(getSelectedText());
                    deleteSelection();
                    return true;
                }
                break;

            case 118: // V - Paste
                if (ctrl) {
                    String clipboard = Minecraft.getInstance().keyboardHandler.getClipboard();
                    if (clipboard != null) {
                        // In single-line mode, remove newlines
                        if (!multiLineEnabled) {
                            // Newlines become spaces and carriage returns are dropped, so
                            // single-line text stays on one line.
                            clipboard = clipboard.replace("\n", " ").replace("\r", "");
                        }
                        if (hasSelection()) {
                            deleteSelection();
                        }
                        // Inserts at the cursor after any selection is removed; a null clipboard
                        // is still consumed with no change.
                        text.insert(cursorPosition, clipboard);
                        cursorPosition += clipboard.length();
                        onTextChanged();
                    }
                    return true;
                }
                break;

            case 13: // Enter
            case 1073741912: // Numpad Enter
                // Shift+Enter and single-line Enter return false so the key can reach other
                // handlers.
                if (multiLineEnabled && !shift) {
                    // Insert a newline
                    if (hasSelection()) {
                        deleteSelection();
                    }
                    text.insert(cursorPosition, '\n');
                    cursorPosition++;
                    onTextChanged();
                    return true;
                }
                // Not handled in single-line mode or while shift is held
                return false;
        }

        // Unhandled keys are left to other listeners.
        return false;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!focused || !active) return false;

        int codepoint = event.codepoint();
        char chr = (char) codepoint;

        // Rejects control characters except newline (10).
        if (codepoint < 32 && codepoint != 10) return false;
        if (codepoint == 10 && !multiLineEnabled) return false; // No newlines in single-line mode

        if (hasSelection()) {
            deleteSelection();
        }

        // Any selection was already replaced, so the character goes in at the collapsed cursor.
        text.insert(cursorPosition, chr);
        cursorPosition++;
        onTextChanged();
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Handle scroll if the field is shown and the mouse is over it
        if (!visible || !active || !isMouseOverField(mouseX, mouseY)) return false;

        if (multiLineEnabled) {
            // Multi-line: scroll vertically
            int visibleHeight = height - (FIELD_PADDING * 2);
            float maxScroll = Math.max(0, getTotalTextHeight() - visibleHeight);
            // A wheel step moves 20 pixels, with positive amounts moving up; for example, amount 1
            // at target 0 clamps to 0.
            targetVerticalScrollOffset = Mth.clamp(targetVerticalScrollOffset - (float)verticalAmount * 20, 0, maxScroll);
            return true;
        }

        return false;
    }

    private void moveCursorVertically(int direction) {
        Minecraft minecraft = Minecraft.getInstance();

        int currentLine = getLineIndexForCursor();
        int newLine = currentLine + direction;

        // Moving past the first or last line returns early, leaving the cursor and scroll
        // unchanged.
        newLine = Mth.clamp(newLine, 0, getLineCount() - 1);
        if (newLine == currentLine) return;

        // Maintains visual position
        String[] lines = getLines();
        int posInCurrentLine = getCursorPositionInLine();
        String currentLineText = currentLine < lines.length ? lines[currentLine] : "";
        int visualX = minecraft.font.width(currentLineText.substring(0,
                Math.min(posInCurrentLine, currentLineText.length())));

        // Find corresponding position on the new line
        String newLineText = newLine < lines.length ? lines[newLine] : "";
        int newPosInLine = minecraft.font.plainSubstrByWidth(newLineText, visualX).length();

        // Calculate absolute position
        cursorPosition = getCharIndexForLine(newLine) + newPosInLine;
        updateScroll();
    }

    private int findWordBoundary(int direction) {
        int pos = cursorPosition;

        if (direction < 0) {
            // Steps back one first so a cursor at a word start reaches the previous word; in "foo
            // bar", cursor 4 skips the space to 2 and then walks to 0.
            pos--;
            while (pos > 0 && Character.isWhitespace(text.charAt(pos))) pos--;
            while (pos > 0 && !Character.isWhitespace(text.charAt(pos - 1))) pos--;
        } else {
            while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))) pos++;
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        }

        // Moving right from 0 in "foo bar" passes "foo" and the space, ending at 4.
        return Mth.clamp(pos, 0, text.length());
    }

    private boolean hasSelection() {
        // An anchor equal to the cursor counts as no selection.
        return selectionStart >= 0 && selectionStart != cursorPosition;
    }

    private String getSelectedText() {
        if (!hasSelection()) return "";
        int start = Math.min(selectionStart, cursorPosition);
        int end = Math.max(selectionStart, cursorPosition);
        return text.substring(start, end);
    }

    private void deleteSelection() {
        if (!hasSelection()) return;
        int start = Math.min(selectionStart, cursorPosition);
        int end = Math.max(selectionStart, cursorPosition);
        text.delete(start, end);
        // The cursor ends at the start of the removed range and the anchor is cleared.
        cursorPosition = start;
        selectionStart = -1;
        onTextChanged();
    }

    private void onTextChanged() {
        // Scroll is updated before the callbacks so the cursor stays visible even if a callback
        // triggers a redraw.
        updateScroll();
        if (onValueChanged != null) {
            onValueChanged.accept(text.toString());
        }
        if (onSave != null) {
            onSave.run();
        }
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public void setFocused(boolean focused) {
        setTextInputFocus(focused);

        // Losing focus drops the selection; gaining focus keeps it.
        if (!focused) {
            selectionStart = -1;
        }
    }

    private void setTextInputFocus(boolean focused) {
        this.focused = focused;
        // Also tells the client whether a text field now has input focus.
        Minecraft.getInstance().onTextInputFocusChange(this, focused);
    }

    @Nullable
    @Override
    public ComponentPath nextFocusPath(FocusNavigationEvent event) {
        return null; // Not part of focus navigation
    }

    @Override
    public NarratableEntry.NarrationPriority narrationPriority() {
        // Narrated only while focused.
        return focused ? NarratableEntry.NarrationPriority.FOCUSED : NarratableEntry.NarrationPriority.NONE;
    }

    @Override
    public void updateNarration(NarrationElementOutput output) {
        // Narrates the label followed by the full current text.
        output.add(NarratedElementType.TITLE, Component.literal(label + ": " + text.toString()));
    }
}
