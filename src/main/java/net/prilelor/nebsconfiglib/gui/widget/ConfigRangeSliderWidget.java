/*
 * Lets the user pick a lower and an upper bound inside [min, max] with two draggable handles. Both
 * handles are stored as fractions from 0 to 1 that can cross while dragging. Rendering, the
 * getters and applyValue sort them first, so callers receive low before high. A button-1 click
 * picks the nearer handle and records it in dragging, mouseDragged keeps moving that handle, and
 * mouseReleased clears it. Each move converts the fractions to step-rounded values, reports them
 * through onValueChanged and runs onSave. Display text is a percentage, a whole number or two
 * decimals, chosen from displayAsPercent, min, max and step.
 */
package net.prilelor.nebsconfiglib.gui.widget;

import java.util.function.BiConsumer;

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
 * A range slider widget for selecting a numeric range (min to max).
 * <p>
 * Features two draggable handles to define the lower and upper bounds.
 */
public class ConfigRangeSliderWidget implements Renderable, GuiEventListener, NarratableEntry {

    private int x, y;
    private int width, height;
    private final String label;
    private final double min;
    private final double max;
    private final double step;
    /**
     * Fractions of the track, not actual values. lowValue can exceed highValue after a drag, so
     * read them through Math.min and Math.max.
     */
    private double lowValue;   // Normalized 0-1
    private double highValue;  // Normalized 0-1
    private final BiConsumer<Double, Double> onValueChanged;
    private final Runnable onSave;
    /**
     * Boxed so that null can mean the format is chosen from the range in formatValue.
     */
    private final Boolean displayAsPercent;

    private boolean focused = false;
    /**
     * Holds which field a drag writes to, not which handle is drawn on the left. When the
     * fractions have crossed, 2 drives the left-hand handle.
     */
    private int dragging = 0; // 0=none, 1=low handle, 2=high handle

    public boolean visible = true;
    public boolean active = true;

    public static final int ENTRY_HEIGHT = 30;
    private static final int LABEL_HEIGHT = 12;
    private static final int SLIDER_TRACK_HEIGHT = 10;
    private static final int HANDLE_WIDTH = 8;

    // Colors
    private static final int SLIDER_BG = 0xFF1A1A2E;
    private static final int SLIDER_FILL = 0xFF3D3D6B;
    private static final int SLIDER_FILL_ACTIVE = 0xFF5050A0;
    private static final int SLIDER_HANDLE_LOW = 0xFF4CAF50;  // Green for low
    private static final int SLIDER_HANDLE_LOW_HOVER = 0xFF81C784;
    private static final int SLIDER_HANDLE_HIGH = 0xFFE94560;  // Red for high
    private static final int SLIDER_HANDLE_HIGH_HOVER = 0xFFFF6B8A;
    private static final int SLIDER_BORDER = 0xFF2A2A50;
    private static final int TEXT_COLOR = 0xFFCCCCDD;
    private static final int VALUE_COLOR = 0xFF7DD3FC;

    public ConfigRangeSliderWidget(int x, int y, int width, String label,
                                    double min, double max, double step,
                                    double initialLow, double initialHigh,
                                    BiConsumer<Double, Double> onValueChanged,
                                    Runnable onSave) {
        // Passes null for displayAsPercent, leaving formatValue to choose the format.
        this(x, y, width, label, min, max, step, initialLow, initialHigh, onValueChanged, onSave, null);
    }

    public ConfigRangeSliderWidget(int x, int y, int width, String label,
                                    double min, double max, double step,
                                    double initialLow, double initialHigh,
                                    BiConsumer<Double, Double> onValueChanged,
                                    Runnable onSave,
                                    Boolean displayAsPercent) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = ENTRY_HEIGHT;
        this.label = label;
        this.min = min;
        this.max = max;
        this.step = step;
        this.onValueChanged = onValueChanged;
        this.onSave = onSave;
        this.displayAsPercent = displayAsPercent;

        // Convert initial values to normalized 0-1 range
        double normLow = clamp((initialLow - min) / (max - min));
        double normHigh = clamp((initialHigh - min) / (max - min));
        // Swapped inputs are put in order here, so a new widget starts with lowValue no greater
        // than highValue.
        this.lowValue = Math.min(normLow, normHigh);
        this.highValue = Math.max(normLow, normHigh);
    }

    private static double clamp(double val) {
        return Math.max(0, Math.min(1, val));
    }

    /**
     * Converts both fractions with step rounding, orders them, then fires the callback and the
     * optional save. It runs on every mouse move during a drag, not just on release.
     */
    private void applyValue() {
        double actualLow = getActualValue(lowValue);
        double actualHigh = getActualValue(highValue);
        // Ensure low <= high
        if (actualLow > actualHigh) {
            double temp = actualLow;
            actualLow = actualHigh;
            actualHigh = temp;
        }
        onValueChanged.accept(actualLow, actualHigh);
        if (onSave != null) {
            onSave.run();
        }
    }

    /**
     * Maps a fraction into [min, max] and snaps it to the nearest multiple of step, counted from
     * zero rather than from min. With min 0, max 10, step 0.5 and fraction 0.37: 3.7 / 0.5 = 7.4,
     * which rounds to 7, giving 3.5. A step of zero or less skips snapping.
     */
    private double getActualValue(double normalizedValue) {
        double actualValue = min + normalizedValue * (max - min);
        if (step > 0) {
            actualValue = Math.round(actualValue / step) * step;
        }
        return actualValue;
    }

    public double getLowValue() {
        // Sorting before conversion returns the smaller bound even when the handles have crossed.
        return getActualValue(Math.min(lowValue, highValue));
    }

    public double getHighValue() {
        return getActualValue(Math.max(lowValue, highValue));
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float delta) {
        // A hidden widget draws nothing.
        if (!visible) return;
        Minecraft minecraft = Minecraft.getInstance();
        // The track begins 18 px below y, and the hover band reaches 2 px above and below it.
        int trackY = y + LABEL_HEIGHT + 6;

        // Hover detection
        boolean hovered = mouseX >= x && mouseX < x + width &&
                          mouseY >= trackY - 2 && mouseY < trackY + SLIDER_TRACK_HEIGHT + 2;

        // Render label
        guiGraphics.text(minecraft.font, Component.literal(label), x, y, TEXT_COLOR, true);

        // Value text (right aligned) - show range
        double actualLow = getLowValue();
        double actualHigh = getHighValue();
        // Shows the sorted, step-rounded bounds right-aligned on the label row, for example 20% -
        // 75% for a 0 to 1 range.
        String valueStr = formatValue(actualLow) + " - " + formatValue(actualHigh);
        int valueWidth = minecraft.font.width(valueStr);
        guiGraphics.text(minecraft.font, Component.literal(valueStr), x + width - valueWidth, y, VALUE_COLOR, true);

        // Slider track (background)
        guiGraphics.fill(x, trackY, x + width, trackY + SLIDER_TRACK_HEIGHT, SLIDER_BORDER);
        guiGraphics.fill(x + 1, trackY + 1, x + width - 1, trackY + SLIDER_TRACK_HEIGHT - 1, SLIDER_BG);

        // Draw fill between handles
        double displayLow = Math.min(lowValue, highValue);
        double displayHigh = Math.max(lowValue, highValue);
        // Handle left edges scale by width minus HANDLE_WIDTH, so a handle at 1.0 stays inside the
        // track. With width 108 and fraction 0.5, the handle starts at x + 50.
        int lowHandleX = x + (int) (displayLow * (width - HANDLE_WIDTH));
        int highHandleX = x + (int) (displayHigh * (width - HANDLE_WIDTH));

        int fillColor = (hovered || dragging != 0) ? SLIDER_FILL_ACTIVE : SLIDER_FILL;
        // The fill runs between the two handle centres and is skipped when the handles coincide.
        int fillLeft = lowHandleX + HANDLE_WIDTH / 2;
        int fillRight = highHandleX + HANDLE_WIDTH / 2;
        if (fillRight > fillLeft) {
            guiGraphics.fill(fillLeft, trackY + 1, fillRight, trackY + SLIDER_TRACK_HEIGHT - 1, fillColor);
        }

        // Render low handle
        boolean lowHovered = isOverHandle(mouseX, mouseY, lowHandleX, trackY);
        int lowHandleColor = (lowHovered || dragging == 1) ? SLIDER_HANDLE_LOW_HOVER : SLIDER_HANDLE_LOW;
        // Handles stand 1 px above and below the track so they remain visible over the border.
        guiGraphics.fill(lowHandleX, trackY - 1, lowHandleX + HANDLE_WIDTH, trackY + SLIDER_TRACK_HEIGHT + 1, lowHandleColor);

        // Render high handle
        boolean highHovered = isOverHandle(mouseX, mouseY, highHandleX, trackY);
        int highHandleColor = (highHovered || dragging == 2) ? SLIDER_HANDLE_HIGH_HOVER : SLIDER_HANDLE_HIGH;
        guiGraphics.fill(highHandleX, trackY - 1, highHandleX + HANDLE_WIDTH, trackY + SLIDER_TRACK_HEIGHT + 1, highHandleColor);
    }

    private String formatValue(double value) {
        // With displayAsPercent null, ranges inside [0, 1] show as percentages, so 0.25 prints as
        // 25%. Otherwise a step of 1 or more prints whole numbers and smaller steps print two
        // decimals.
        boolean showAsPercent = displayAsPercent != null ? displayAsPercent : (max <= 1.0 && min >= 0.0);
        if (showAsPercent) {
            return String.format("%.0f%%", value * 100);
        } else if (step >= 1.0) {
            return String.format("%.0f", value);
        } else {
            return String.format("%.2f", value);
        }
    }

    private boolean isOverHandle(double mouseX, double mouseY, int handleX, int trackY) {
        // Inclusive test with 2 px of slack left and right and 3 px above and below the track.
        return mouseX >= handleX - 2 && mouseX <= handleX + HANDLE_WIDTH + 2 &&
               mouseY >= trackY - 3 && mouseY <= trackY + SLIDER_TRACK_HEIGHT + 3;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean consumed) {
        // Clicks already handled elsewhere, and clicks on a hidden or inactive widget, are passed
        // over.
        if (consumed || !visible || !active) return false;
        // Only respond to the primary button (1)
        if (event.button() != 1) return false;

        double mouseX = event.x();
        double mouseY = event.y();
        // The click area spans y + 16 through y + 30 inclusive, a band around the track drawn from
        // y + 18.
        int trackY = y + LABEL_HEIGHT + 4;
        int sliderHeight = SLIDER_TRACK_HEIGHT + 4;

        if (mouseX >= x && mouseX < x + width && mouseY >= trackY && mouseY <= trackY + sliderHeight) {
            // Check which handle is closer
            double displayLow = Math.min(lowValue, highValue);
            double displayHigh = Math.max(lowValue, highValue);
            int lowHandleX = x + (int) (displayLow * (width - HANDLE_WIDTH));
            int highHandleX = x + (int) (displayHigh * (width - HANDLE_WIDTH));

            // Distances are measured to the handle centres, and a tie goes to the lower handle.
            double distToLow = Math.abs(mouseX - (lowHandleX + HANDLE_WIDTH / 2.0));
            double distToHigh = Math.abs(mouseX - (highHandleX + HANDLE_WIDTH / 2.0));

            // Clicking on a handle directly grabs the closer handle without moving it
            if (isOverHandle(mouseX, mouseY, lowHandleX, trackY) || isOverHandle(mouseX, mouseY, highHandleX, trackY)) {
                if (distToLow <= distToHigh) {
                    // Maps the visual choice back to a field. If the fractions have crossed, the
                    // left handle holds highValue, so dragging becomes 2.
                    dragging = lowValue <= highValue ? 1 : 2;
                } else {
                    dragging = lowValue <= highValue ? 2 : 1;
                }
            } else {
                // Jump to closest position and drag the nearest handle
                if (distToLow <= distToHigh) {
                    dragging = lowValue <= highValue ? 1 : 2;
                } else {
                    dragging = lowValue <= highValue ? 2 : 1;
                }
                // A click on bare track moves the chosen handle to the pointer at once and fires
                // the callbacks.
                setValueFromMouse(mouseX);
            }
            // Any hit inside the area starts a drag and claims the click.
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        // Moves a handle only while a drag begun in mouseClicked is active.
        if (dragging == 0 || event.button() != 1) return false;
        setValueFromMouse(event.x());
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (dragging != 0 && event.button() == 1) {
            // Ends the drag. Values were already reported during the moves, so nothing is sent on
            // release.
            dragging = 0;
            return true;
        }
        return false;
    }

    private void setValueFromMouse(double mouseX) {
        // Divides the pointer offset by the whole width, then clamps: with x 10, width 200 and
        // pointer 60, the fraction is 0.25. One handle can pass the other here, and ordering
        // happens when values are read.
        double newValue = clamp((mouseX - x) / width);
        if (dragging == 1) {
            lowValue = newValue;
        } else if (dragging == 2) {
            highValue = newValue;
        }
        applyValue();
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
        // An active drag or focus both report FOCUSED; hover alone does not raise priority.
        return dragging != 0 ? NarrationPriority.FOCUSED : (focused ? NarrationPriority.FOCUSED : NarrationPriority.NONE);
    }

    @Override
    public void updateNarration(NarrationElementOutput output) {
        // Narrates the unformatted double values joined by to, not the percentage or decimal text
        // drawn on screen.
        output.add(NarratedElementType.TITLE, Component.literal(label + ": " + getLowValue() + " to " + getHighValue()));
    }

    @Nullable
    @Override
    public ComponentPath nextFocusPath(FocusNavigationEvent event) {
        // Simple widget - no internal focusable elements
        return null;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
