/*
 * Draws one labelled on/off config entry and flips its boolean when clicked. Rendering puts the
 * label and a coloured ON or OFF word on the top text row, with a small switch pinned to the right
 * edge whose colours and handle side follow the current value. A click anywhere in the entry's box
 * calls onPress, which flips the value, passes the new value to onValueChanged and then runs
 * onSave if one was given. Focus is only stored for narration, which reads out the label with its
 * state.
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

public class ConfigToggleWidget implements Renderable, GuiEventListener, NarratableEntry {
    private final String label;
    /**
     * Current value, starting from the constructor's initial value and changed only by onPress.
     */
    private boolean toggled;
    private final Consumer<Boolean> onValueChanged;
    /**
     * May be null, in which case onPress skips the save step.
     */
    private final Runnable onSave;
    
    /**
     * Position and size in screen pixels; height stays ENTRY_HEIGHT because there is no setter for
     * it.
     */
    private int x, y, width, height;
    private boolean focused = false;
    
    /**
     * mouseClicked ignores clicks unless both of these are true.
     */
    public boolean visible = true;
    public boolean active = true;
    
    public static final int ENTRY_HEIGHT = 30;
    /**
     * Height of the text row; the switch is placed relative to it.
     */
    private static final int LABEL_HEIGHT = 12;
    
    private static final int TOGGLE_OFF_BG = 0xFF1A1A2E;
    private static final int TOGGLE_ON_BG = 0xFF1A3A2E;
    private static final int TOGGLE_BORDER_OFF = 0xFF2A2A50;
    private static final int TOGGLE_BORDER_ON = 0xFF2A5040;
    private static final int TOGGLE_HANDLE_OFF = 0xFF505070;
    private static final int TOGGLE_HANDLE_ON = 0xFF4ADE80;
    private static final int TEXT_COLOR = 0xFFBBBBCC;
    private static final int STATUS_ON = 0xFF4ADE80;
    private static final int STATUS_OFF = 0xFFEF4444;
    
    public ConfigToggleWidget(int x, int y, int width, String label, boolean initialValue, Consumer<Boolean> onValueChanged, Runnable onSave) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = ENTRY_HEIGHT;
        this.label = label;
        this.toggled = initialValue;
        this.onValueChanged = onValueChanged;
        this.onSave = onSave;
    }
    
    /**
     * The callback gets the new value before the optional save runs, so whatever the callback
     * stored is already in place when saving.
     */
    public void onPress() {
        this.toggled = !this.toggled;
        onValueChanged.accept(toggled);
        if (onSave != null) onSave.run();
    }
    
    public boolean getValue() {
        return toggled;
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
        return height;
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
    
    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float delta) {
        Minecraft mc = Minecraft.getInstance();
        
        guiGraphics.text(mc.font, Component.literal(label), x, y, TEXT_COLOR, true);
        
        String status = toggled ? "ON" : "OFF";
        int statusColor = toggled ? STATUS_ON : STATUS_OFF;
        int labelWidth = mc.font.width(label);
        // The status word follows the label with an 8 pixel gap, measured with the same font.
        guiGraphics.text(mc.font, Component.literal(status), x + labelWidth + 8, y, statusColor, true);
        
        int toggleWidth = 40;
        int toggleHeight = 14;
        // The switch is 40 by 14 and right-aligned to the widget edge; with LABEL_HEIGHT 12 its
        // top is y + 12 + 4 - 14 = y + 2, on the label row.
        int toggleX = x + width - toggleWidth;
        int toggleY = y + LABEL_HEIGHT + 4 - toggleHeight;
        
        int borderColor = toggled ? TOGGLE_BORDER_ON : TOGGLE_BORDER_OFF;
        int bgColor = toggled ? TOGGLE_ON_BG : TOGGLE_OFF_BG;
        
        // An outer rectangle one pixel larger on every side is filled first, then the background
        // over it, leaving a one-pixel border ring.
        drawRoundedRect(guiGraphics, toggleX - 1, toggleY - 1, toggleWidth + 2, toggleHeight + 2, borderColor);
        drawRoundedRect(guiGraphics, toggleX, toggleY, toggleWidth, toggleHeight, bgColor);
        
        int handleSize = 10;
        // The handle is 10 pixels square with a 2 pixel margin: off it sits at toggleX + 2, on at
        // toggleX + 40 - 10 - 2 = toggleX + 28; vertically 2 + 10 + 2 fills the 14 pixel height.
        int handleX = toggled ? (toggleX + toggleWidth - handleSize - 2) : (toggleX + 2);
        int handleY = toggleY + 2;
        int handleColor = toggled ? TOGGLE_HANDLE_ON : TOGGLE_HANDLE_OFF;
        
        // A shadow square shifted one pixel right and down is filled before the handle, so the
        // handle covers all of it but the offset edge.
        guiGraphics.fill(handleX + 1, handleY + 1, handleX + handleSize + 1, handleY + handleSize + 1, 0x40000000);
        drawRoundedRect(guiGraphics, handleX, handleY, handleSize, handleSize, handleColor);
    }
    
    /**
     * Approximates rounded corners with three overlapping fills: one inset 2 pixels horizontally,
     * one inset 2 vertically, one inset 1 on every side; together they cover everything except
     * three pixels per corner, such as (x, y), (x + 1, y) and (x, y + 1).
     */
    private void drawRoundedRect(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, int color) {
        guiGraphics.fill(x + 2, y, x + width - 2, y + height, color);
        guiGraphics.fill(x, y + 2, x + width, y + height - 2, color);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, color);
    }
    
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean consumed) {
        // A click already handled elsewhere, or one on a hidden or inactive toggle, is not taken.
        if (consumed || !visible || !active) return false;
        
        double mouseX = event.x();
        double mouseY = event.y();
        
        // The hit test covers the whole entry box, not just the switch, with half-open bounds so x
        // + width and y + height fall outside.
        if (mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height) {
            onPress();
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
        // Narration is only offered while the widget is focused.
        return focused ? NarrationPriority.FOCUSED : NarrationPriority.NONE;
    }
    
    @Override
    public void updateNarration(NarrationElementOutput output) {
        // For a label "Sprint" that is on, this reads "Sprint: ON".
        output.add(NarratedElementType.TITLE, Component.literal(label + ": " + (toggled ? "ON" : "OFF")));
    }
    
    @Nullable
    @Override
    public ComponentPath nextFocusPath(FocusNavigationEvent event) {
        // Returning null means focus navigation never selects this widget; focused changes only
        // through setFocused.
        return null;
    }
}
