/*
 * Implements a config-screen color picker: a one-row entry showing a label, hex code and swatch,
 * which toggles an HSV panel with a saturation/value square, a hue bar, an optional alpha bar and
 * an optional hex text field. The color is stored as one packed ARGB int, with hue, saturation and
 * value kept alongside it. Mouse edits change HSV and rebuild the int, while setColor and hex
 * input rebuild HSV from the int. Every color change made through the panel goes through
 * notifyChange, which runs the change callback and then the save callback. The owning screen must
 * draw the panel with renderExpandedOverlay after all other widgets and must offer clicks to
 * handleExpandedPanelClick first; drag and release events then steer whichever control the click
 * grabbed.
 */
package net.prilelor.nebsconfiglib.gui.widget;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ComponentPath;
import net.minecraft.client.gui.Font;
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
 * A color picker widget for the config system.
 * In collapsed mode, renders as a single entry row with a label and a color
 * preview square.
 * In expanded mode, a parent screen is responsible for rendering the panel
 * overlay on top of everything (via {@link #renderExpandedOverlay}) and
 * for calling {@link #handleExpandedPanelClick} before normal widget clicks.
 */
public class ConfigColorPickerWidget implements Renderable, GuiEventListener, NarratableEntry {

    // ═══════════════════════════════════════════════════════════════════════
    //  Fields
    // ═══════════════════════════════════════════════════════════════════════

    private final String label;
    private int color; // 0xAARRGGBB
    private final boolean includeAlpha;
    private final boolean allowHexInput;
    /**
     * May be null; notifyChange checks before calling it, and also before calling onSave.
     */
    private final Consumer<Integer> onValueChanged;
    private final Runnable onSave;

    // HSV representation (for smooth color picking)
    private float hue = 0.0f;
    private float saturation = 1.0f;
    private float value = 1.0f;

    /**
     * height is rewritten on toggle and collapse, but getHeight and isMouseOver work it out from
     * the expanded flag instead.
     */
    private int x, y, width, height;
    private boolean expanded = false;
    /**
     * Set through setFocused and read only for narration priority.
     */
    private boolean focused = false;

    // Drag state: 0 = SV square, 1 = hue slider, 2 = alpha slider, -1 = none
    private int dragTarget = -1;

    // Hex text editing in expanded mode
    private boolean hexEditing = false;
    /**
     * Holds uppercase hex digits without the '#'. Typing and pasting keep it at most maxHexLength
     * long; hexCursor is an insertion index from 0 to its length.
     */
    private final StringBuilder hexBuffer = new StringBuilder();
    private int hexCursor = 0;

    // Visibility and interaction flags
    public boolean visible = true;
    /**
     * Input handling requires both flags. extractRenderState checks only visible, so an inactive
     * widget still draws its collapsed row.
     */
    public boolean active = true;

    // Parent can inform us of global scroll offset for correct expanded panel
    // placement
    private int panelYOffset = 0;

    // Callback to collapse all other colour pickers before we expand
    private Runnable onExpand;

    /**
     * The runnable runs just before this picker opens and is meant to close sibling pickers. A
     * null value skips that step.
     */
    public void setOnExpand(Runnable onExpand) {
        this.onExpand = onExpand;
    }

    /**
     * Leaves hex editing without applying the buffer, so typed digits that were not yet applied
     * are dropped. It also clears the scroll offset and does nothing when already collapsed.
     */
    public void collapse() {
        if (expanded) {
            expanded = false;
            setHexEditing(false);
            height = ENTRY_HEIGHT;
            panelYOffset = 0;
        }
    }

    /**
     * EXPANDED_HEIGHT matches getExpandedHeight when there is no hex row: 24 + 4 + 112 = 140.
     */
    public static final int ENTRY_HEIGHT = 24;
    public static final int EXPANDED_HEIGHT = 140;

    private static final int PREVIEW_SIZE = 18;
    private static final int SV_SQUARE_SIZE = 80;
    private static final int HUE_SLIDER_WIDTH = 16;
    private static final int ALPHA_SLIDER_HEIGHT = 12;
    private static final int SPACING = 6;
    private static final int PADDING = 4;
    private static final int HEX_FIELD_HEIGHT = 14;
    private static final int HEX_LABEL_WIDTH = 26;
    /**
     * Works out to 80 + 6 + 16 + 6 + 40 + 8 = 156: SV square, hue bar, a 40 px preview column and
     * padding on both sides.
     */
    private static final int PANEL_WIDTH = SV_SQUARE_SIZE + SPACING + HUE_SLIDER_WIDTH + SPACING + 40
            + PADDING * 2;

    private static final int TEXT_COLOR = 0xFFCCCCDD;
    private static final int PANEL_BG = 0xFF1A1A2E;
    private static final int PANEL_BORDER = 0xFF2A2A50;

    private static final int HANDLE_COLOR = 0xFFFFFFFF;
    private static final int HANDLE_BORDER = 0xFF000000;

    // SV square rendering resolution (4px tiles for performance)
    private static final int SV_RESOLUTION = 20;
    /**
     * 20 tiles of 4 px give exactly 80 px, the SV square size, so the tiles cover the square with
     * no gap. SV_RESOLUTION also sets the number of hue-bar strips.
     */
    private static final int SV_TILE_SIZE = 4;

    // ═══════════════════════════════════════════════════════════════════════
    //  Constructor
    // ═══════════════════════════════════════════════════════════════════════

    public ConfigColorPickerWidget(int x, int y, int width, String label,
            int initialColor, boolean includeAlpha,
            Consumer<Integer> onValueChanged, Runnable onSave) {
        // Delegates with allowHexInput false, so this form never shows the hex row.
        this(x, y, width, label, initialColor, includeAlpha, false, onValueChanged, onSave);
    }

    public ConfigColorPickerWidget(int x, int y, int width, String label,
            int initialColor, boolean includeAlpha,
            boolean allowHexInput,
            Consumer<Integer> onValueChanged, Runnable onSave) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = ENTRY_HEIGHT;
        this.label = label;
        this.color = initialColor;
        this.includeAlpha = includeAlpha;
        this.allowHexInput = allowHexInput;
        this.onValueChanged = onValueChanged;
        this.onSave = onSave;
        // Seeds HSV from the initial color. notifyChange is not called, so construction fires no
        // callbacks.
        updateHsvFromRgb();
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  Public API
    // ═══════════════════════════════════════════════════════════════════════

    public int getColor() {
        return color;
    }

    /**
     * Like the constructor, this fires no callbacks. A grey input resets hue to 0 via
     * updateHsvFromRgb.
     */
    public void setColor(int c) {
        this.color = c;
        updateHsvFromRgb();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return expanded ? getExpandedHeight() : ENTRY_HEIGHT;
    }

    /** The height this widget grows to when expanded */
    public int getExpandedHeight() {
        // The 4 px gap sits between the row and the panel. With alpha and hex: 24 + 4 + 126 = 154.
        return ENTRY_HEIGHT + 4 + getPanelContentHeight();
    }

    /**
     * Height consumed by the expanded panel content alone (no entry row, no
     * outer padding). Includes the optional hex input row when allowHexInput.
     */
    public int getPanelContentHeight() {
        // Base is 80 + 6 + 12 + 6 + 8 = 112 whether or not alpha is shown.
        int h = SV_SQUARE_SIZE + SPACING + ALPHA_SLIDER_HEIGHT + SPACING + PADDING * 2;
        if (allowHexInput) {
            // With alpha the hex row starts at 108, giving 108 + 14 + 4 = 126. Without alpha it
            // starts at 90, giving 108, which is under 112, so the height stays 112.
            h = Math.max(h, hexFieldRowOffset() + HEX_FIELD_HEIGHT + PADDING);
        }
        return h;
    }

    /** Y offset of the hex row (relative to panel top). */
    private int hexFieldRowOffset() {
        // 4 + 80 + 6 = 90 px below the panel top, plus 12 + 6 = 18 px when the alpha bar occupies
        // that row.
        int offset = PADDING + SV_SQUARE_SIZE + SPACING;
        if (includeAlpha) {
            offset += ALPHA_SLIDER_HEIGHT + SPACING;
        }
        return offset;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Called by the parent screen to communicate global scroll offset
     * so expanded panels track their entry on screen after scrolling.
     */
    public void setPanelYOffset(int offset) {
        // Added in getExpandedPanelY. collapse resets it to 0.
        this.panelYOffset = offset;
    }

    public int getExpandedPanelY() {
        return y + ENTRY_HEIGHT + panelYOffset;
    }

    public int getExpandedPanelX() {
        // Right-aligns the panel with the entry's right edge. For example, x = 10 and width = 300
        // put the panel at 154. A width under 156 pushes it left of x.
        return x + width - PANEL_WIDTH;
    }

    public static int getPanelWidth() {
        return PANEL_WIDTH;
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  Expanded-overlay rendering (called by parent AFTER all other widgets)
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Render the expanded color picker panel below the entry row.
     * Does nothing unless the widget is visible, active and expanded.
     */
    public void renderExpandedOverlay(GuiGraphicsExtractor guiGraphics,
            int mouseX, int mouseY, float delta) {
        // Skips drawing unless all three conditions hold, the same gate used by
        // handleExpandedPanelClick.
        if (!visible || !active || !expanded)
            return;
        Minecraft client = Minecraft.getInstance();
        renderExpandedPanel(guiGraphics, client,
                getExpandedPanelX(), getExpandedPanelY(), PANEL_WIDTH,
                mouseX, mouseY);
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  Color component helpers
    // ═══════════════════════════════════════════════════════════════════════

    private int getRed() {
        return (color >> 16) & 0xFF;
    }

    private int getGreen() {
        return (color >> 8) & 0xFF;
    }

    private int getBlue() {
        return color & 0xFF;
    }

    private int getAlpha() {
        return (color >> 24) & 0xFF;
    }

    private void setAlpha(int a) {
        // Masks alpha to 8 bits and keeps RGB intact, so alpha edits never touch hue, saturation
        // or value.
        this.color = (this.color & 0x00FFFFFF) | ((a & 0xFF) << 24);
        notifyChange();
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  HSV ↔ RGB conversion
    // ═══════════════════════════════════════════════════════════════════════

    private void updateHsvFromRgb() {
        // Converts to HSV with hue first measured in sixths of the circle and then scaled to 0..1.
        float r = getRed() / 255.0f;
        float g = getGreen() / 255.0f;
        float b = getBlue() / 255.0f;

        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float delta = max - min;

        this.value = max;
        // Black has max 0, so saturation is set to 0 instead of dividing by zero.
        this.saturation = (max == 0) ? 0 : delta / max;

        // Greys have no hue, so hue becomes 0 (red). A hue chosen earlier is lost once HSV is
        // rebuilt from a grey.
        if (delta == 0) {
            this.hue = 0;
        } else if (max == r) {
            // Java's % keeps the sign, so this can be negative. For r=1, g=0, b=1: (0-1)/1 % 6 =
            // -1, /6 = -0.1667, then +1 gives 0.8333 (magenta).
            this.hue = (g - b) / delta % 6;
        } else if (max == g) {
            this.hue = (b - r) / delta + 2;
        } else {
            this.hue = (r - g) / delta + 4;
        }

        // Example: 0xFF00FF00 has max == g and delta 1, so the hue is (0-0)+2 = 2, giving 2/6 =
        // 0.333.
        this.hue /= 6.0f;
        if (this.hue < 0)
            this.hue += 1.0f;
    }

    private void updateRgbFromHsv() {
        // hsvToRgb returns only 24 RGB bits; alpha is carried over from the current color.
        int rgb = hsvToRgb(hue, saturation, value);
        int alpha = this.getAlpha();
        this.color = (alpha << 24) | (rgb & 0x00FFFFFF);
        notifyChange();
    }

    private static int hsvToRgb(float h, float s, float v) {
        // c is the chroma, x is the second-largest component before offset, and m lifts all three
        // channels to the value level.
        float c = v * s;
        float x = c * (1 - Math.abs((h * 6) % 2 - 1));
        float m = v - c;

        float r, g, b;
        // Picks the 60-degree sector 0..5. h = 1.0 gives 6 % 6 = 0 and x = 0, i.e. pure red, so
        // both ends of the hue range match.
        int hi = (int) (h * 6) % 6;
        switch (hi) {
            case 0:
                r = c;
                g = x;
                b = 0;
                break;
            case 1:
                r = x;
                g = c;
                b = 0;
                break;
            case 2:
                r = 0;
                g = c;
                b = x;
                break;
            case 3:
                r = 0;
                g = x;
                b = c;
                break;
            case 4:
                r = x;
                g = 0;
                b = c;
                break;
            default:
                r = c;
                g = 0;
                b = x;
                break;
        }

        // Truncates rather than rounds. For example, (0.5) * 255 gives 127.
        int ri = (int) ((r + m) * 255);
        int gi = (int) ((g + m) * 255);
        int bi = (int) ((b + m) * 255);

        return (ri << 16) | (gi << 8) | bi;
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  Change notification
    // ═══════════════════════════════════════════════════════════════════════

    private void notifyChange() {
        // Runs on every change, including each drag step, so the save callback fires many times
        // during a drag.
        if (onValueChanged != null) {
            onValueChanged.accept(color);
        }
        if (onSave != null) {
            onSave.run();
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  Widget Rendering
    // ═══════════════════════════════════════════════════════════════════════

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Draws only the collapsed row; the panel is drawn separately through
        // renderExpandedOverlay.
        if (!this.visible)
            return;
        Minecraft client = Minecraft.getInstance();

        // Label
        g.text(client.font, Component.literal(label), x, y + 2, TEXT_COLOR, true);

        // Hex code next to the preview
        String hexStr = includeAlpha
                ? String.format("#%08X", color)
                : String.format("#%06X", color & 0xFFFFFF);
        // The text ends at x + width - 26, which is 4 px left of the preview square at x + width -
        // 22.
        int hexWidth = client.font.width(hexStr);
        g.text(client.font, Component.literal(hexStr),
                x + width - PREVIEW_SIZE - 8 - hexWidth, y + 2, TEXT_COLOR, true);

        // Color preview square (right-aligned)
        int previewX = this.x + width - PREVIEW_SIZE - 4;
        int previewY = this.y + 2;
        // The checkerboard goes underneath so translucent colors show through as a pattern.
        drawCheckerboard(g, previewX, previewY, PREVIEW_SIZE, PREVIEW_SIZE);
        g.fill(previewX, previewY, previewX + PREVIEW_SIZE, previewY + PREVIEW_SIZE, color);
        drawBorder(g, previewX - 1, previewY - 1, PREVIEW_SIZE + 2, PREVIEW_SIZE + 2, PANEL_BORDER);
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  Expanded Picker
    // ═══════════════════════════════════════════════════════════════════════

    private void renderExpandedPanel(GuiGraphicsExtractor g,
            Minecraft client, int px, int py, int width,
            int mouseX, int mouseY) {

        // Uses the same height and offsets as the hit-testing in handleExpandedPanelClick.
        int panelHeight = getPanelContentHeight();

        // Panel background
        g.fill(px, py, px + width, py + panelHeight, PANEL_BG);
        drawBorder(g, px, py, width, panelHeight, PANEL_BORDER);

        int innerX = px + PADDING;
        int innerY = py + PADDING;

        // SV Square
        renderSVSquare(g, innerX, innerY, SV_SQUARE_SIZE, mouseX, mouseY);

        // Hue Slider
        int hueSliderX = innerX + SV_SQUARE_SIZE + SPACING;
        // The hue bar is as tall as the SV square, 80 px.
        renderHueSlider(g, hueSliderX, innerY, HUE_SLIDER_WIDTH, SV_SQUARE_SIZE, mouseX, mouseY);

        // Color Preview + RGB values
        int previewX = hueSliderX + HUE_SLIDER_WIDTH + SPACING;
        // The column starts at innerX + 108 and ends at px + 152, leaving exactly the 4 px padding
        // inside PANEL_WIDTH.
        int previewSize = 40;
        renderColorPreview(g, previewX, innerY, previewSize);

        // RGB text display
        int textY = innerY + previewSize + 4;
        // The RGB readout sits below the preview in 10 px steps.
        g.text(client.font, Component.literal("R: " + getRed()),
                previewX, textY, 0xFFFF6666, true);
        g.text(client.font, Component.literal("G: " + getGreen()),
                previewX, textY + 10, 0xFF66FF66, true);
        g.text(client.font, Component.literal("B: " + getBlue()),
                previewX, textY + 20, 0xFF6666FF, true);

        // Alpha Slider (if enabled)
        if (includeAlpha) {
            int alphaY = innerY + SV_SQUARE_SIZE + SPACING;
            // 80 + 6 + 16 = 102 px, spanning the width of the square and hue bar together.
            int alphaWidth = SV_SQUARE_SIZE + SPACING + HUE_SLIDER_WIDTH;
            renderAlphaSlider(g, innerX, alphaY, alphaWidth, ALPHA_SLIDER_HEIGHT, mouseX, mouseY);

            g.text(client.font, Component.literal("A: " + getAlpha()),
                    innerX + alphaWidth + 4, alphaY + 2, TEXT_COLOR, true);
        }

        // Hex input field (optional)
        if (allowHexInput) {
            // Placed below the alpha bar when alpha is shown, otherwise directly below the square.
            renderHexField(g, client, innerX, py + hexFieldRowOffset());
        }
    }

    /** Hex code text field rendered at the bottom of the expanded panel. */
    private void renderHexField(GuiGraphicsExtractor g, Minecraft client, int x, int y) {
        // Label
        g.text(client.font, Component.literal("Hex:"), x, y + 3, TEXT_COLOR, true);

        // Input box
        int fieldX = x + HEX_LABEL_WIDTH;
        // 102 - 26 = 76 px. handleExpandedPanelClick repeats this calculation, so both must change
        // together.
        int fieldWidth = SV_SQUARE_SIZE + SPACING + HUE_SLIDER_WIDTH - HEX_LABEL_WIDTH;
        g.fill(fieldX, y, fieldX + fieldWidth, y + HEX_FIELD_HEIGHT, 0xFF0D0D1A);
        drawBorder(g, fieldX - 1, y - 1, fieldWidth + 2, HEX_FIELD_HEIGHT + 2,
                hexEditing ? 0xFF5566CC : PANEL_BORDER);

        // While editing this shows the raw buffer; otherwise it shows the current color.
        String display = hexEditing ? "#" + hexBuffer : formatHex();
        g.text(client.font, Component.literal(display), fieldX + 3, y + 3, 0xFFFFFFFF, true);

        // Caret while editing (blink every 500 ms)
        if (hexEditing && ((System.currentTimeMillis() / 500) % 2 == 0)) {
            // The caret x is measured from the '#' plus the digits before the cursor.
            int cursorX = fieldX + 3 + client.font.width("#" + hexBuffer.substring(0, hexCursor));
            g.fill(cursorX, y + 2, cursorX + 1, y + HEX_FIELD_HEIGHT - 2, 0xFFFFFFFF);
        }
    }

    // Cached SV gradient — regenerated only when hue changes
    private int[] cachedSVGradient;
    /**
     * -1 is outside the 0..1 hue range, so the first call always builds the cache.
     */
    private float cachedHue = -1;

    private void ensureSVGradientCached() {
        // Exact float comparison: any hue change rebuilds all 400 entries, while saturation and
        // value changes reuse them.
        if (cachedSVGradient == null || cachedHue != hue) {
            cachedSVGradient = new int[SV_RESOLUTION * SV_RESOLUTION];
            for (int sy = 0; sy < SV_RESOLUTION; sy++) {
                for (int sx = 0; sx < SV_RESOLUTION; sx++) {
                    // Saturation rises left to right and value falls top to bottom: the top-left
                    // is white, the top-right is the pure hue and the bottom row is black.
                    float s = sx / (float) (SV_RESOLUTION - 1);
                    float v = 1.0f - sy / (float) (SV_RESOLUTION - 1);
                    // Forced opaque so the gradient ignores the current alpha.
                    cachedSVGradient[sy * SV_RESOLUTION + sx] = hsvToRgb(hue, s, v) | 0xFF000000;
                }
            }
            cachedHue = hue;
        }
    }

    private void renderSVSquare(GuiGraphicsExtractor g, int x, int y,
            int size, int mouseX, int mouseY) {
        ensureSVGradientCached();

        for (int ty = 0; ty < SV_RESOLUTION; ty++) {
            int rowStart = ty * SV_RESOLUTION;
            int py = y + ty * SV_TILE_SIZE;
            // The min guards against overrun. With 20 × 4 = 80, no tile is actually cut.
            int pyEnd = Math.min(py + SV_TILE_SIZE, y + size);
            for (int tx = 0; tx < SV_RESOLUTION; tx++) {
                int px = x + tx * SV_TILE_SIZE;
                int pxEnd = Math.min(px + SV_TILE_SIZE, x + size);
                g.fill(px, py, pxEnd, pyEnd, cachedSVGradient[rowStart + tx]);
            }
        }

        drawBorder(g, x - 1, y - 1, size + 2, size + 2, PANEL_BORDER);

        // S/V Handle
        int handleX = x + (int) (saturation * (size - 1));
        int handleY = y + (int) ((1.0f - value) * (size - 1));
        drawSquareHandle(g, handleX, handleY, 4);
    }

    // Cached hue gradient (static 20 colors)
    private static int[] cachedHueGradient = new int[SV_RESOLUTION];
    static {
        // Runs once per class with h = i / 19, so i = 19 gives h = 1.0 and the bar ends in red as
        // it starts.
        for (int i = 0; i < SV_RESOLUTION; i++) {
            float h = i / (float) (SV_RESOLUTION - 1);
            cachedHueGradient[i] = hsvToRgb(h, 1.0f, 1.0f) | 0xFF000000;
        }
    }

    private void renderHueSlider(GuiGraphicsExtractor g, int x, int y,
            int width, int height, int mouseX, int mouseY) {
        // 80 / 20 = 4 px per strip. The last strip stretches to the bottom to absorb any
        // remainder.
        int stripHeight = height / SV_RESOLUTION;
        for (int i = 0; i < SV_RESOLUTION; i++) {
            int stripY = y + i * stripHeight;
            int stripYEnd = (i == SV_RESOLUTION - 1) ? y + height : stripY + stripHeight;
            g.fill(x, stripY, x + width, stripYEnd, cachedHueGradient[i]);
        }

        drawBorder(g, x - 1, y - 1, width + 2, height + 2, PANEL_BORDER);

        // Handle
        int handleY = y + (int) (hue * (height - 1));
        // A 3 px tall bar, 2 px wider than the slider on each side: black top and bottom rows with
        // a white middle row.
        g.fill(x - 2, handleY - 1, x + width + 2, handleY + 2, HANDLE_COLOR);
        g.fill(x - 2, handleY - 1, x + width + 2, handleY, HANDLE_BORDER);
        g.fill(x - 2, handleY + 1, x + width + 2, handleY + 2, HANDLE_BORDER);
    }

    private static final int ALPHA_SLIDER_STEPS = 16;

    private void renderAlphaSlider(GuiGraphicsExtractor g, int x, int y,
            int width, int height, int mouseX, int mouseY) {
        drawCheckerboard(g, x, y, width, height);

        // Uses the current RGB so the bar shows this exact color fading from transparent.
        int baseColor = color & 0x00FFFFFF;
        // 102 / 16 = 6 px per strip. Fifteen strips take 90 px and the last one stretches from 90
        // to 102, 12 px wide.
        int stripWidth = width / ALPHA_SLIDER_STEPS;
        for (int i = 0; i < ALPHA_SLIDER_STEPS; i++) {
            int stripX = x + i * stripWidth;
            int stripXEnd = (i == ALPHA_SLIDER_STEPS - 1) ? x + width : stripX + stripWidth;

            // Strip i gets alpha i/15 × 255, so the first strip is 0 and the last is 255.
            float a = i / (float) (ALPHA_SLIDER_STEPS - 1);
            int alpha = (int) (a * 255);
            int gradientColor = (alpha << 24) | baseColor;

            g.fill(stripX, y, stripXEnd, y + height, gradientColor);
        }

        drawBorder(g, x - 1, y - 1, width + 2, height + 2, PANEL_BORDER);

        float alphaRatio = getAlpha() / 255.0f;
        // The inverse of updateAlphaFromMouse: alpha 255 puts the handle at x + 101.
        int handleX = x + (int) (alphaRatio * (width - 1));
        g.fill(handleX - 1, y - 2, handleX + 2, y + height + 2, HANDLE_COLOR);
        g.fill(handleX - 1, y - 2, handleX, y + height + 2, HANDLE_BORDER);
        g.fill(handleX + 1, y - 2, handleX + 2, y + height + 2, HANDLE_BORDER);
    }

    private void renderColorPreview(GuiGraphicsExtractor g, int x, int y, int size) {
        drawCheckerboard(g, x, y, size, size);
        g.fill(x, y, x + size, y + size, color);
        drawBorder(g, x - 1, y - 1, size + 2, size + 2, PANEL_BORDER);
    }

    /**
     * The square spans cx ± radius, centering the handle on the selected point.
     */
    private void drawSquareHandle(GuiGraphicsExtractor g, int cx, int cy, int radius) {
        // A square of side 2 * radius: a black 8x8 with a white 6x6 inside.
        g.fill(cx - radius, cy - radius, cx + radius, cy + radius, HANDLE_BORDER);
        g.fill(cx - radius + 1, cy - radius + 1, cx + radius - 1, cy + radius - 1, HANDLE_COLOR);
    }

    private void drawCheckerboard(GuiGraphicsExtractor g, int x, int y, int width, int height) {
        // 4 px cells alternate by the parity of column plus row. Edge cells are clipped, e.g. the
        // last column of a 102 px bar is 2 px wide.
        int size = 4;
        for (int cy = 0; cy < height; cy += size) {
            for (int cx = 0; cx < width; cx += size) {
                boolean isLight = ((cx / size) + (cy / size)) % 2 == 0;
                int checkerColor = isLight ? 0xFFAAAAAA : 0xFF555555;
                g.fill(x + cx, y + cy,
                        Math.min(x + cx + size, x + width),
                        Math.min(y + cy + size, y + height),
                        checkerColor);
            }
        }
    }

    /**
     * Draws 1 px lines inside the given rectangle. Callers pass x - 1 and width + 2 so the outline
     * sits just outside the content.
     */
    private void drawBorder(GuiGraphicsExtractor g, int x, int y, int width, int height, int borderColor) {
        g.fill(x, y, x + width, y + 1, borderColor);
        g.fill(x, y + height - 1, x + width, y + height, borderColor);
        g.fill(x, y, x + 1, y + height, borderColor);
        g.fill(x + width - 1, y, x + width, y + height, borderColor);
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  Input Handling
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Called by the parent screen BEFORE routing to regular widgets.
     * Returns true if the click was consumed by an expanded panel control.
     */
    public boolean handleExpandedPanelClick(double mouseX, double mouseY, int button) {
        // Returns false, consuming nothing, when the panel is hidden, inactive or closed, or when
        // the button is not 1.
        if (!visible || !active || !expanded || button != 1)
            return false;

        int panelX = getExpandedPanelX();
        int panelY = getExpandedPanelY();

        int innerX = panelX + PADDING;
        int innerY = panelY + PADDING;

        // Hex input field
        if (allowHexInput) {
            // Same geometry as renderHexField, so the click area matches the drawn box.
            int hexY = panelY + hexFieldRowOffset();
            int fieldX = innerX + HEX_LABEL_WIDTH;
            int fieldWidth = SV_SQUARE_SIZE + SPACING + HUE_SLIDER_WIDTH - HEX_LABEL_WIDTH;
            if (mouseX >= fieldX && mouseX < fieldX + fieldWidth
                    && mouseY >= hexY && mouseY < hexY + HEX_FIELD_HEIGHT) {
                if (!hexEditing) {
                    startHexEditing();
                }
                // The caret moves to the click even when editing is already in progress.
                hexCursor = hexCursorFromMouse(mouseX, fieldX + 3);
                return true;
            }
        }
        // Clicking a slider/board commits any in-progress hex edit
        stopHexEditing(true);

        // SV Square
        if (mouseX >= innerX && mouseX < innerX + SV_SQUARE_SIZE
                && mouseY >= innerY && mouseY < innerY + SV_SQUARE_SIZE) {
            // Recording the target lets mouseDragged keep updating this control after the pointer
            // leaves its bounds.
            dragTarget = 0;
            updateSVFromMouse(mouseX, mouseY, innerX, innerY);
            return true;
        }

        // Hue Slider
        int hueSliderX = innerX + SV_SQUARE_SIZE + SPACING;
        if (mouseX >= hueSliderX && mouseX < hueSliderX + HUE_SLIDER_WIDTH
                && mouseY >= innerY && mouseY < innerY + SV_SQUARE_SIZE) {
            dragTarget = 1;
            updateHueFromMouse(mouseY, innerY, SV_SQUARE_SIZE);
            return true;
        }

        // Alpha Slider
        if (includeAlpha) {
            int alphaY = innerY + SV_SQUARE_SIZE + SPACING;
            int alphaWidth = SV_SQUARE_SIZE + SPACING + HUE_SLIDER_WIDTH;
            if (mouseX >= innerX && mouseX < innerX + alphaWidth
                    && mouseY >= alphaY && mouseY < alphaY + ALPHA_SLIDER_HEIGHT) {
                dragTarget = 2;
                updateAlphaFromMouse(mouseX, innerX, alphaWidth);
                return true;
            }
        }

        // A click inside the panel but off every control ends here, after any hex edit has already
        // been committed above.
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean consumed) {
        // Steps aside when another listener already handled the event.
        if (consumed)
            return false;
        if (!visible || !active)
            return false;
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();

        if (button != 1)
            return false; // Only the primary button
        // isMouseOver covers the row plus the expanded height measured from y.
        if (!isMouseOver(mouseX, mouseY))
            return false;

        // Same preview position as drawn. The bounds below are inclusive, so the hit box is one
        // pixel larger than the square.
        int previewX = this.x + width - PREVIEW_SIZE - 4;
        int previewY = this.y + 2;

        if (mouseX >= previewX && mouseX <= previewX + PREVIEW_SIZE
                && mouseY >= previewY && mouseY <= previewY + PREVIEW_SIZE) {
            // Collapse all other pickers BEFORE expanding this one
            if (!expanded && onExpand != null)
                onExpand.run();
            // onExpand runs only when opening, never when closing.
            expanded = !expanded;
            if (!expanded)
                setHexEditing(false);
            // When closing, hex editing ends without applying the buffer.
            height = expanded ? getExpandedHeight() : ENTRY_HEIGHT;
            return true;
        }

        // Forwards to the panel handler for clicks that fall inside isMouseOver's area.
        if (expanded)
            return handleExpandedPanelClick(mouseX, mouseY, button);

        return false;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        int h = expanded ? getExpandedHeight() : ENTRY_HEIGHT;
        return mouseX >= x && mouseX < x + width
                && mouseY >= y && mouseY < y + h;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        // Dragging does anything only after a press has grabbed a control.
        if (dragTarget < 0 || !expanded)
            return false;
        double mouseX = event.x();
        double mouseY = event.y();

        int panelX = getExpandedPanelX();
        int panelY = getExpandedPanelY();
        int innerX = panelX + PADDING;
        int innerY = panelY + PADDING;

        // Recomputes the panel position on each event, so a scroll offset change during a drag is
        // followed. The update methods clamp, keeping values in 0..1.
        switch (dragTarget) {
            case 0 -> updateSVFromMouse(mouseX, mouseY, innerX, innerY);
            case 1 -> updateHueFromMouse(mouseY, innerY, SV_SQUARE_SIZE);
            case 2 -> {
                int alphaWidth = SV_SQUARE_SIZE + SPACING + HUE_SLIDER_WIDTH;
                updateAlphaFromMouse(mouseX, innerX, alphaWidth);
            }
        }
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any release ends the drag. Returning false leaves the event unconsumed.
        dragTarget = -1;
        return false;
    }

    private void updateSVFromMouse(double mouseX, double mouseY, int squareX, int squareY) {
        // Divides by 79 so the last pixel maps to 1. For example, 40 px across gives 40 / 79 =
        // 0.506.
        this.saturation = Mth.clamp((float) (mouseX - squareX) / (SV_SQUARE_SIZE - 1), 0f, 1f);
        this.value = 1.0f - Mth.clamp((float) (mouseY - squareY) / (SV_SQUARE_SIZE - 1), 0f, 1f);
        updateRgbFromHsv();
    }

    private void updateHueFromMouse(double mouseY, int sliderY, int sliderHeight) {
        // The top of the bar maps to hue 0 and the bottom to 1, both red.
        this.hue = Mth.clamp((float) (mouseY - sliderY) / (sliderHeight - 1), 0f, 1f);
        updateRgbFromHsv();
    }

    private void updateAlphaFromMouse(double mouseX, int sliderX, int sliderWidth) {
        float alphaRatio = Mth.clamp((float) (mouseX - sliderX) / (sliderWidth - 1), 0f, 1f);
        // Truncated toward zero. For example, 51 px gives 51 / 101 = 0.505, and × 255 gives 128.
        setAlpha((int) (alphaRatio * 255));
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  Hex Input Field (expanded panel)
    // ═══════════════════════════════════════════════════════════════════════

    public boolean isHexEditing() {
        return hexEditing;
    }

    private int maxHexLength() {
        // Number of digits without the '#': 8 with alpha, otherwise 6.
        return includeAlpha ? 8 : 6;
    }

    private String formatHex() {
        return includeAlpha
                ? String.format("#%08X", color)
                : String.format("#%06X", color & 0xFFFFFF);
    }

    /**
     * Fills the buffer with the current color's digits and puts the caret at the end.
     */
    private void startHexEditing() {
        setHexEditing(true);
        hexBuffer.setLength(0);
        hexBuffer.append(includeAlpha
                ? String.format("%08X", color)
                : String.format("%06X", color & 0xFFFFFF));
        hexCursor = hexBuffer.length();
    }

    /** Map a mouse X position to the nearest caret position in the hex buffer. */
    private int hexCursorFromMouse(double mouseX, int textX) {
        Font font = Minecraft.getInstance().font;
        // Subtracts the '#' width because the drawn text starts with '#' while the buffer does
        // not.
        double relX = mouseX - textX - font.width("#");
        int closest = 0;
        double closestDist = Double.MAX_VALUE;
        // Tries every caret position from 0 to the length; on a tie the strict < keeps the earlier
        // one.
        for (int i = 0; i <= hexBuffer.length(); i++) {
            double dist = Math.abs(font.width(hexBuffer.substring(0, i)) - relX);
            if (dist < closestDist) {
                closestDist = dist;
                closest = i;
            }
        }
        return closest;
    }

    private void stopHexEditing(boolean commit) {
        // Does nothing when not editing, so calling it on every panel click costs nothing.
        if (!hexEditing)
            return;
        if (commit) {
            // An invalid buffer leaves the color unchanged, but editing still ends.
            applyHexBuffer();
        }
        setHexEditing(false);
    }

    private void setHexEditing(boolean editing) {
        this.hexEditing = editing;
        // Tell the client whether this widget currently takes text input
        Minecraft.getInstance().onTextInputFocusChange(this, editing);
    }

    /** Parse hexBuffer into color. Returns true when it held a valid value. */
    private boolean applyHexBuffer() {
        String hex = hexBuffer.toString();
        int len = hex.length();
        // Six digits are always accepted; eight only when alpha is shown. Any other length changes
        // nothing.
        if (len != 6 && !(includeAlpha && len == 8))
            return false;

        int parsed;
        try {
            // Parses as long and then casts so that eight digits above 7FFFFFFF keep their bit
            // pattern. For example, "80FF0000" becomes the negative int 0x80FF0000.
            parsed = (int) Long.parseLong(hex, 16);
        } catch (NumberFormatException e) {
            return false;
        }

        if (len == 6) {
            // A 6-digit code carries no alpha, so keep the current one
            color = (color & 0xFF000000) | (parsed & 0x00FFFFFF);
        } else {
            color = parsed;
        }

        // HSV is rebuilt first so the handles match the new color, then callbacks fire.
        updateHsvFromRgb();
        notifyChange();
        return true;
    }

    /** Accept clipboard text as a hex code, with or without # / 0x prefix. */
    private void pasteHex(String clipboard) {
        String cleaned = clipboard.trim();
        // '#' is stripped before "0x", so "#0xFF8800" loses both prefixes.
        if (cleaned.startsWith("#"))
            cleaned = cleaned.substring(1);
        if (cleaned.regionMatches(true, 0, "0x", 0, 2))
            cleaned = cleaned.substring(2);

        StringBuilder filtered = new StringBuilder();
        for (char c : cleaned.toCharArray()) {
            // Non-hex characters are dropped and digits stop at the maximum. For example, "ff 88
            // 00" becomes "FF8800".
            if (isHexDigit(c) && filtered.length() < maxHexLength()) {
                filtered.append(Character.toUpperCase(c));
            }
        }

        hexBuffer.setLength(0);
        hexBuffer.append(filtered);
        hexCursor = hexBuffer.length();
        // The result is ignored. A paste shorter than six digits stays in the buffer without
        // changing the color.
        applyHexBuffer();
    }

    private static boolean isHexDigit(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Keys are handled only while the hex field is being edited in a visible, active, expanded
        // panel.
        if (!hexEditing || !expanded || !visible || !active)
            return false;

        int keyCode = event.shortcutKey();
        // Either Ctrl key (left or right modifier bit)
        boolean ctrl = (event.modifiers() & 0xC0) != 0;

        if (event.isEscape()) {
            // Cancelling only discards the buffer. Digits already applied by charTyped's live
            // preview stay in the color.
            stopHexEditing(false); // cancel edit
            return true;
        }

        switch (keyCode) {
            case 13: // Enter
            case 1073741912: // keypad Enter
                stopHexEditing(true); // commit edit
                return true;
            case 8: // Backspace
                if (hexCursor > 0) {
                    // Backspace and Delete do not reapply the buffer; the color updates on the
                    // next commit or qualifying typed digit.
                    hexBuffer.deleteCharAt(hexCursor - 1);
                    hexCursor--;
                }
                return true;
            case 127: // Delete
                if (hexCursor < hexBuffer.length()) {
                    hexBuffer.deleteCharAt(hexCursor);
                }
                return true;
            case 1073741904: // Left
                if (hexCursor > 0)
                    hexCursor--;
                return true;
            case 1073741903: // Right
                if (hexCursor < hexBuffer.length())
                    hexCursor++;
                return true;
            case 1073741898: // Home
                hexCursor = 0;
                return true;
            case 1073741901: // End
                hexCursor = hexBuffer.length();
                return true;
            // Copies the current color in '#' form, not the buffer being edited.
            case 99: // C
                if (ctrl) {
                    Minecraft.getInstance().keyboardHandler.setClipboard(formatHex());
                    return true;
                }
                // Left unconsumed without Ctrl; the letter c is itself a hex digit, which
                // charTyped inserts.
                return false;
            case 118: // V
                if (ctrl) {
                    String clipboard = Minecraft.getInstance().keyboardHandler.getClipboard();
                    // A null clipboard is skipped, but the key is still consumed.
                    if (clipboard != null)
                        pasteHex(clipboard);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!hexEditing || !expanded || !visible || !active)
            return false;

        char chr = (char) event.codepoint();
        if (chr == '#')
            return true; // consume silently (prefix is implied)
        // Characters other than hex digits and '#' are left unconsumed.
        if (!isHexDigit(chr))
            return false;

        // Once the buffer is full, further digits are swallowed without being inserted.
        if (hexBuffer.length() < maxHexLength()) {
            hexBuffer.insert(hexCursor, Character.toUpperCase(chr));
            hexCursor++;
            // With alpha, the sixth digit applies as RGB keeping the old alpha and the eighth
            // applies full ARGB. Seven digits apply nothing.
            if (hexBuffer.length() == 6 || hexBuffer.length() == maxHexLength()) {
                applyHexBuffer(); // live-preview while typing
            }
        }
        return true;
    }

    // ═══════════════════════════════════════════════════════════════════════
    // GuiEventListener interface
    // ═══════════════════════════════════════════════════════════════════════

    @Override
    public boolean isFocused() {
        return this.focused;
    }

    @Override
    public void setFocused(boolean focused) {
        // Affects only narrationPriority.
        this.focused = focused;
    }

    @Override
    public NarratableEntry.NarrationPriority narrationPriority() {
        return this.focused ? NarratableEntry.NarrationPriority.FOCUSED : NarratableEntry.NarrationPriority.NONE;
    }

    @Override
    public void updateNarration(NarrationElementOutput output) {
        // Always speaks six digits, even when alpha is shown.
        output.add(NarratedElementType.TITLE,
                Component.literal(label + ": " + String.format("#%06X", color & 0xFFFFFF)));
    }

    @Nullable
    @Override
    public ComponentPath nextFocusPath(FocusNavigationEvent event) {
        // Reports no focus path, so keyboard focus navigation does not select this widget.
        return null;
    }
}
