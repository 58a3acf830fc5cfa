/*
 * Lets the user choose one number within [min, max] by clicking or dragging along a track. The
 * position is stored in value as a fraction from 0 to 1. getValue and applyValue both turn it into
 * min + fraction × (max − min), rounded to the nearest multiple of step when step is positive. A
 * button-1 click on the track sets the fraction from the pointer and starts a drag. mouseDragged
 * keeps updating the fraction until mouseReleased ends the drag, and each update calls
 * onValueChanged and then the optional onSave. The label and the formatted value share the top
 * row, with the track below them.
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
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * A slider widget for numeric values.
 * <p>
 * Supports primary-button drag to adjust values.
 */
public class ConfigSliderWidget implements Renderable, GuiEventListener, NarratableEntry {

    private int x, y;
    private int width, height;
    private final String label;
    private final double min;
    private final double max;
    private final double step;
    /**
     * Fraction of the track, not the actual value; clamp keeps it within 0 to 1 on every write.
     */
    private double value;  // Normalized 0-1
    private final Consumer<Double> onValueChanged;
    private final Runnable onSave;
    /**
     * Boxed so that null lets extractRenderState choose the format from min and max.
     */
    private final Boolean displayAsPercent;

    private boolean focused = false;
    private boolean dragging = false;

    public boolean visible = true;
    public boolean active = true;

    public static final int ENTRY_HEIGHT = 30;
    private static final int LABEL_HEIGHT = 12;
    private static final int SLIDER_TRACK_HEIGHT = 10;

    // Colors
    private static final int SLIDER_BG = 0xFF1A1A2E;
    private static final int SLIDER_FILL = 0xFF3D3D6B;
    private static final int SLIDER_FILL_ACTIVE = 0xFF5050A0;
    private static final int SLIDER_HANDLE = 0xFFE94560;
    private static final int SLIDER_HANDLE_HOVER = 0xFFFF6B8A;
    private static final int SLIDER_BORDER = 0xFF2A2A50;
    private static final int TEXT_COLOR = 0xFFCCCCDD;
    private static final int VALUE_COLOR = 0xFF7DD3FC;

    public ConfigSliderWidget(int x, int y, int width, String label,
                               double min, double max, double step,
                               double initialValue,
                               Consumer<Double> onValueChanged,
                               Runnable onSave) {
        // Passes null, leaving the display format to be chosen from the range.
        this(x, y, width, label, min, max, step, initialValue, onValueChanged, onSave, null);
    }

    public ConfigSliderWidget(int x, int y, int width, String label,
                               double min, double max, double step,
                               double initialValue,
                               Consumer<Double> onValueChanged,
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
        // Needs max different from min. With min 0, max 20 and initialValue 5, the stored fraction
        // is 0.25; values outside the range clamp to an end.
        this.value = clamp((initialValue - min) / (max - min));
        this.onValueChanged = onValueChanged;
        this.onSave = onSave;
        this.displayAsPercent = displayAsPercent;
    }

    private static double clamp(double val) {
        return Math.max(0, Math.min(1, val));
    }

    /**
     * Uses the same conversion as getValue, so the callback receives the number getValue would
     * return. It runs on every drag step.
     */
    private void applyValue() {
        double actualValue = min + value * (max - min);
        if (step > 0) {
            // Snaps to multiples of step counted from zero: with step 0.5, 3.7 becomes 3.5.
            actualValue = Math.round(actualValue / step) * step;
        }
        onValueChanged.accept(actualValue);
        if (onSave != null) {
            onSave.run();
        }
    }

    public double getValue() {
        double actualValue = min + value * (max - min);
        if (step > 0) {
            actualValue = Math.round(actualValue / step) * step;
        }
        return actualValue;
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
        // The track sits 18 px below y, and hover adds 2 px above and below it.
        int trackY = y + LABEL_HEIGHT + 6;

        // Hover detection
        boolean hovered = mouseX >= x && mouseX < x + width &&
                          mouseY >= trackY - 2 && mouseY < trackY + SLIDER_TRACK_HEIGHT + 2;

        // Render label
        guiGraphics.text(minecraft.font, Component.literal(label), x, y, TEXT_COLOR, true);

        // Value text (right aligned)
        double actualValue = getValue();
        String valueStr;
        // Get display format from displayAsPercent parameter or auto-detect
        boolean showAsPercent = displayAsPercent != null ? displayAsPercent : (max <= 1.0 && min >= 0.0);
        if (showAsPercent) {
            valueStr = String.format("%.0f%%", actualValue * 100);
        } else if (step >= 1.0) {
            valueStr = String.format("%.0f", actualValue);
        } else {
            valueStr = String.format("%.2f", actualValue);
        }
        int valueWidth = minecraft.font.width(valueStr);
        guiGraphics.text(minecraft.font, Component.literal(valueStr), x + width - valueWidth, y, VALUE_COLOR, true);

        // Slider track (background)
        guiGraphics.fill(x, trackY, x + width, trackY + SLIDER_TRACK_HEIGHT, SLIDER_BORDER);
        guiGraphics.fill(x + 1, trackY + 1, x + width - 1, trackY + SLIDER_TRACK_HEIGHT - 1, SLIDER_BG);

        // Slider fill
        int fillWidth = (int) (value * (width - 2));
        int fillColor = (hovered || dragging) ? SLIDER_FILL_ACTIVE : SLIDER_FILL;
        if (fillWidth > 0) {
            guiGraphics.fill(x + 1, trackY + 1, x + 1 + fillWidth, trackY + SLIDER_TRACK_HEIGHT - 1, fillColor);
        }

        // Slider handle
        int handleWidth = 8;
        // The 8-px handle travels over width minus 8 so it stays inside the track at value 1. The
        // same example puts it at x + 46.
        int handleX = x + (int) (value * (width - handleWidth));
        int handleColor = (hovered || dragging) ? SLIDER_HANDLE_HOVER : SLIDER_HANDLE;
        guiGraphics.fill(handleX, trackY - 1, handleX + handleWidth, trackY + SLIDER_TRACK_HEIGHT + 1, handleColor);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean consumed) {
        // Hidden, inactive or already-consumed clicks are passed over.
        if (consumed || !visible || !active) return false;
        // Only respond to the primary button (1)
        if (event.button() != 1) return false;

        double mouseX = event.x();
        double mouseY = event.y();
        // The click area runs from y + 16 to y + 30 inclusive, around the track drawn from y + 18.
        int trackY = y + LABEL_HEIGHT + 4;
        int sliderHeight = SLIDER_TRACK_HEIGHT + 4;

        if (mouseX >= x && mouseX < x + width && mouseY >= trackY && mouseY <= trackY + sliderHeight) {
            // Set before setValueFromMouse so that later drag events continue from this press.
            dragging = true;
            setValueFromMouse(mouseX);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        // Moves the value only during a drag that began with a click on the track.
        if (!dragging || event.button() != 1) return false;
        setValueFromMouse(event.x());
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (dragging && event.button() == 1) {
            // Clearing the flag ends the drag and returns the fill and handle to their idle
            // colours.
            dragging = false;
            return true;
        }
        return false;
    }

    private void setValueFromMouse(double mouseX) {
        // Divides the pointer offset by the full width, then clamps: with x 10, width 200 and
        // pointer 60, the fraction is 0.25.
        value = clamp((mouseX - x) / width);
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
        // Dragging or focus yields FOCUSED; otherwise NONE, even while hovered.
        return dragging ? NarrationPriority.FOCUSED : (focused ? NarrationPriority.FOCUSED : NarrationPriority.NONE);
    }

    @Override
    public void updateNarration(NarrationElementOutput output) {
        // Narrates the unformatted double from getValue, not the percentage or rounded text drawn
        // on screen.
        output.add(NarratedElementType.TITLE, Component.literal(label + ": " + getValue()));
    }

    /**
     * Null means focus navigation has no path into the widget.
     */
    @Nullable
    @Override
    public ComponentPath nextFocusPath(FocusNavigationEvent event) {
        // Simple widget - no internal focusable elements
        return null;
    }
}
