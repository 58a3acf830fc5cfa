/*
 * Builds and runs a scrollable settings panel: init lays each category's header and entries out at
 * vertical offsets starting from zero, wraps them in ScreenEntry objects and creates one widget
 * per entry, registering each in a per-type list. Every frame the render pass eases the scroll
 * offset toward its target, recomputes the content height, moves each widget to its scrolled
 * position, hides those outside the content band and keeps any open color picker inside the panel
 * before drawing. Mouse and key events walk the per-type lists in a fixed priority order, and a
 * widget that accepts a press keeps receiving drags until release. Closing runs the save handler
 * and returns to the parent screen.
 */
package net.prilelor.nebsconfiglib.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.prilelor.nebsconfiglib.gui.widget.ConfigColorPickerWidget;
import net.prilelor.nebsconfiglib.gui.widget.ConfigDropdownWidget;
import net.prilelor.nebsconfiglib.gui.widget.ConfigListEditorWidget;
import net.prilelor.nebsconfiglib.gui.widget.ConfigRangeSliderWidget;
import net.prilelor.nebsconfiglib.gui.widget.ConfigSliderWidget;
import net.prilelor.nebsconfiglib.gui.widget.ConfigTabWidget;
import net.prilelor.nebsconfiglib.gui.widget.ConfigTextFieldWidget;
import net.prilelor.nebsconfiglib.gui.widget.ConfigToggleWidget;

/**
 * Internal screen implementation for NebsConfigLib config screens.
 */
public class NebsConfigScreen extends Screen {
    /**
     * Screen shown again by onClose; passed straight to setScreenAndShow.
     */
    private final Screen parent;
    /**
     * Handed to every widget and run on close; it may be null, which the Done button and onClose
     * both check before running it.
     */
    private final Runnable saveHandler;
    /**
     * Categories in display order; init walks them to build the layout, and the type of each
     * category entry decides which widget is created.
     */
    private final List<ConfigScreenBuilder.Category> categories;
    /**
     * Color arguments for fill and text calls: backgroundColor covers the whole screen, panelColor
     * and panelBorderColor shape the panel in drawPanel, and titleColor and sectionColor color the
     * title and the section labels.
     */
    private final int backgroundColor;
    private final int panelColor;
    private final int panelBorderColor;
    private final int titleColor;
    private final int sectionColor;

    /**
     * Color of the one pixel line under the title.
     */
    private static final int SEPARATOR_COLOR = 0x40FFFFFF;
    /**
     * Horizontal inset of content from the panel's left edge; the content width subtracts it on
     * both sides.
     */
    private static final int PADDING = 16;
    /**
     * Vertical space reserved for each section label, used by the first layout, both height
     * recomputations and the header visibility test.
     */
    private static final int SECTION_HEADER_HEIGHT = 20;
    /**
     * Gap added after each entry's height in every layout pass, and also inside the height of a
     * text field that sets its own fieldHeight.
     */
    private static final int ENTRY_SPACING = 6;

    /**
     * Panel rectangle in screen pixels, set by init from the current screen size.
     */
    private int panelX, panelY, panelWidth, panelHeight;
    /**
     * Screen-space top and bottom of the scrolling band; the content scissor, the click hit tests
     * and every visibility check use this range.
     */
    private int contentAreaTop, contentAreaBottom;

    // Scrolling state
    private double scrollOffset = 0;
    /**
     * Scroll input only moves this target; updateSmoothScroll eases scrollOffset toward it each
     * frame, and the clamps in mouseScrolled and recalculateTotalContentHeight keep it between
     * zero and totalContentHeight minus visibleContentHeight.
     */
    private double targetScrollOffset = 0;  // For smooth scrolling
    /**
     * Sum of all entry heights plus category gaps; set in init and recalculated every frame
     * because tabs change height when toggled.
     */
    private int totalContentHeight = 0;
    /**
     * Height of the content band, set in init; the view can only scroll when totalContentHeight
     * exceeds it.
     */
    private int visibleContentHeight = 0;

    // Store entries with their base positions for scrolling
    private final List<ScreenEntry> entries = new ArrayList<>();

    /**
     * Left edge and width shared by every widget; the width leaves 8 pixels on the right for the
     * scrollbar.
     */
    private int contentX;  // X position for content
    private int contentWidth;  // Width for content

    /**
     * Per-type registries that route input and drawing; widgets built inside tabs are added here
     * only when they are text fields, list editors or color pickers, so those also get focus, keys
     * and the picker click passes.
     */
    private final List<ConfigTextFieldWidget> textFieldWidgets = new ArrayList<>();
    private final List<ConfigListEditorWidget> listEditorWidgets = new ArrayList<>();
    private final List<ConfigColorPickerWidget> colorPickerWidgets = new ArrayList<>();
    private final List<ConfigTabWidget> tabWidgets = new ArrayList<>();
    private final List<ConfigToggleWidget> toggleWidgets = new ArrayList<>();
    private final List<ConfigSliderWidget> sliderWidgets = new ArrayList<>();
    private final List<ConfigRangeSliderWidget> rangeSliderWidgets = new ArrayList<>();
    private final List<ConfigDropdownWidget<?>> dropdownWidgets = new ArrayList<>();
    /**
     * Widgets that accepted a mouse press; mouseDragged forwards drags to them even after the
     * cursor leaves them, and mouseReleased clears them.
     */
    private ConfigColorPickerWidget draggingColorPicker = null;
    private ConfigSliderWidget draggingSlider = null;
    private ConfigRangeSliderWidget draggingRangeSlider = null;
    /**
     * Kept as a field so mouseClicked can hit-test it before any content and extractRenderState
     * can draw it after the overlays.
     */
    private Button doneButton;

    /**
     * Package-private, so only code in this package constructs the screen; it only stores its
     * arguments, and all layout waits for init.
     */
    NebsConfigScreen(Component title,
        Screen parent, Runnable saveHandler,
        List<ConfigScreenBuilder.Category> categories,
        int backgroundColor, int panelColor, int panelBorderColor,
        int titleColor, int sectionColor) {
        super(title);
        this.parent = parent;
        this.saveHandler = saveHandler;
        this.categories = categories;
        this.backgroundColor = backgroundColor;
        this.panelColor = panelColor;
        this.panelBorderColor = panelBorderColor;
        this.titleColor = titleColor;
        this.sectionColor = sectionColor;
    }

    @Override
    protected void init() {
        // Entries and typed lists are cleared first so a repeated init, as on a resize, rebuilds
        // them without duplicates; scrollOffset is not reset, so the view keeps its position.
        entries.clear();
        textFieldWidgets.clear();
        listEditorWidgets.clear();
        colorPickerWidgets.clear();
        tabWidgets.clear();
        toggleWidgets.clear();
        sliderWidgets.clear();
        rangeSliderWidgets.clear();
        dropdownWidgets.clear();

        // The panel is at most 360 by 420 and keeps a 16 pixel side margin and a 20 pixel top and
        // bottom margin on small screens; a 400 by 300 screen gives a 360 by 260 panel at (20,
        // 20).
        panelWidth = Math.min(360, this.width - 32);
        panelHeight = Math.min(420, this.height - 40);
        panelX = (this.width - panelWidth) / 2;
        panelY = (this.height - panelHeight) / 2;

        // The top 30 pixels hold the title and separator and the bottom 40 hold the Done button;
        // with the example panel the content band runs from 50 to 240, so it is 190 pixels tall.
        contentAreaTop = panelY + 30;
        contentAreaBottom = panelY + panelHeight - 40;
        visibleContentHeight = contentAreaBottom - contentAreaTop;

        contentX = panelX + PADDING;
        // With a 360 wide panel this gives 360 - 32 - 8 = 320.
        contentWidth = panelWidth - PADDING * 2 - 8;  // -8 for scrollbar space

        // Offsets are relative to contentAreaTop; each entry's screen y is later contentAreaTop +
        // offset - scroll.
        int y = 0;  // Start at 0, scroll will move things

        for (ConfigScreenBuilder.Category category : categories) {
            entries.add(new SectionHeaderEntry(category.name, y));
            y += SECTION_HEADER_HEIGHT;

            for (ConfigScreenBuilder.EntryBase entry : category.entries) {
                // Each branch records the entry at the current offset and advances by its height
                // plus ENTRY_SPACING; the same per-type heights are repeated in
                // updateWidgetPositions and recalculateTotalContentHeight, so all three must
                // change together.
                if (entry instanceof ConfigScreenBuilder.SliderEntry slider) {
                    entries.add(new SliderScreenEntry(y, slider));
                    y += ConfigSliderWidget.ENTRY_HEIGHT + ENTRY_SPACING;

                } else if (entry instanceof ConfigScreenBuilder.RangeSliderEntry rangeSlider) {
                    entries.add(new RangeSliderScreenEntry(y, rangeSlider));
                    y += ConfigRangeSliderWidget.ENTRY_HEIGHT + ENTRY_SPACING;

                } else if (entry instanceof ConfigScreenBuilder.ToggleEntry toggle) {
                    entries.add(new ToggleScreenEntry(y, toggle));
                    y += ConfigToggleWidget.ENTRY_HEIGHT + ENTRY_SPACING;

                } else if (entry instanceof ConfigScreenBuilder.TextFieldEntry textField) {
                    // A text field with its own fieldHeight takes 18 pixels for its label plus the
                    // field plus one spacing; fieldHeight 40 gives 64, and the offset then
                    // advances by 70.
                    int textFieldHeight = textField.fieldHeight > 0 ? 18 + textField.fieldHeight + ENTRY_SPACING
                            : ConfigTextFieldWidget.ENTRY_HEIGHT;
                    entries.add(new TextFieldScreenEntry(y, textField, textFieldHeight));
                    y += textFieldHeight + ENTRY_SPACING;

                } else if (entry instanceof ConfigScreenBuilder.EnumEntry<?> enumEntry) {
                    entries.add(new EnumScreenEntry(y, enumEntry));
                    y += ConfigDropdownWidget.ENTRY_HEIGHT + ENTRY_SPACING;

                } else if (entry instanceof ConfigScreenBuilder.ColorPickerEntry colorPicker) {
                    entries.add(new ColorPickerScreenEntry(y, colorPicker));
                    y += ConfigColorPickerWidget.ENTRY_HEIGHT + ENTRY_SPACING;

                } else if (entry instanceof ConfigScreenBuilder.ListEditorEntry listEditor) {
                    entries.add(new ListEditorScreenEntry(y, listEditor));
                    y += listEditor.height + ENTRY_SPACING;

                } else if (entry instanceof ConfigScreenBuilder.TabEntry tab) {
                    // The tab widget does not exist yet, so getCurrentHeight returns an estimate
                    // here; later passes read the widget's real height.
                    TabScreenEntry tabEntry = new TabScreenEntry(y, tab);
                    entries.add(tabEntry);
                    y += tabEntry.getCurrentHeight() + ENTRY_SPACING;
                } else if (entry instanceof ConfigScreenBuilder.CustomEntry custom) {
                    // Custom entries are created at their base position and not stored in entries (they don't scroll)
                    custom.provider.create(this, contentX, y, contentWidth, saveHandler);
                    // A fixed 30 pixels plus spacing is reserved for what the provider creates;
                    // the later height passes walk only the entries list, so this space is counted
                    // only in this first layout.
                    y += 30 + ENTRY_SPACING;
                }
            }
            // Gap after every category, the last one included, in this first total.
            y += 10;
        }

        // Initial total; recalculateTotalContentHeight replaces it on the first rendered frame.
        totalContentHeight = y;

        // Create all scrollable widgets
        for (ScreenEntry entry : entries) {
            // Widgets are created only after every offset is known, which is why tab heights above
            // had to be estimated.
            entry.createWidget();
        }

        // Done is centered in the bottom 40 pixel strip, 32 pixels above the panel's bottom edge;
        // with the panel at y 20 and height 260 it spans y 248 to 268.
        int buttonWidth = 80;
        // The click runs the save handler and then onClose, which also runs the handler when it is
        // set before returning to the parent.
        doneButton = Button.builder(Component.literal("Done"), button -> {
            if (saveHandler != null) {
                saveHandler.run();
            }
            onClose();
        }).bounds((this.width - buttonWidth) / 2, panelY + panelHeight - 32, buttonWidth, 20).build();
        // Registered as a renderable so the base screen draws it and dispatches events to it.
        addRenderableWidget(doneButton);

        // Update positions with initial scroll offset
        updateWidgetPositions(scrollOffset);
    }

    /**
     * Walks the entries in order and gives each a fresh offset from the live heights, so a tab
     * that grows pushes every later entry down; each entry then sets its screen y and visibility
     * from that offset and scrollY. Example: a header at 0 puts the first slider at 20 and the
     * entry after it at 20 + ConfigSliderWidget.ENTRY_HEIGHT + 6.
     */
    private void updateWidgetPositions(double scrollY) {
        // First pass: update all entries and track last category for spacing
        int baseY = 0;
        // Index of the last non-header entry seen; it stays -1 until an entry follows a header, so
        // the first header gets no leading gap.
        int lastCategoryEndIdx = -1;
        
        for (int i = 0; i < entries.size(); i++) {
            ScreenEntry entry = entries.get(i);
            
            // Add spacing before new category (except first)
            if (entry instanceof SectionHeaderEntry && lastCategoryEndIdx >= 0) {
                // A header that comes after at least one non-header entry gets a 10 pixel gap
                // above it.
                baseY += 10; // Category spacing
            }
            
            // Positioned before its own height is added, so the offset it receives is where it
            // starts.
            entry.updatePositionWithBaseY(contentAreaTop, baseY, scrollY, contentAreaBottom);
            
            if (entry instanceof SectionHeaderEntry) {
                baseY += SECTION_HEADER_HEIGHT;
            } else if (entry instanceof SliderScreenEntry) {
                baseY += ConfigSliderWidget.ENTRY_HEIGHT + ENTRY_SPACING;
            } else if (entry instanceof RangeSliderScreenEntry) {
                baseY += ConfigRangeSliderWidget.ENTRY_HEIGHT + ENTRY_SPACING;
            } else if (entry instanceof ToggleScreenEntry) {
                baseY += ConfigToggleWidget.ENTRY_HEIGHT + ENTRY_SPACING;
            } else if (entry instanceof TextFieldScreenEntry textField) {
                baseY += textField.entryHeight + ENTRY_SPACING;
            } else if (entry instanceof EnumScreenEntry) {
                baseY += ConfigDropdownWidget.ENTRY_HEIGHT + ENTRY_SPACING;
            } else if (entry instanceof ColorPickerScreenEntry) {
                baseY += ConfigColorPickerWidget.ENTRY_HEIGHT + ENTRY_SPACING;
            } else if (entry instanceof ListEditorScreenEntry listEditor) {
                baseY += listEditor.data.height + ENTRY_SPACING;
            } else if (entry instanceof TabScreenEntry tabEntry) {
                // Tabs use the widget's current height, which changes as they expand or collapse.
                baseY += tabEntry.getCurrentHeight() + ENTRY_SPACING;
            }
            
            if (!(entry instanceof SectionHeaderEntry)) {
                lastCategoryEndIdx = i;
            }
        }

        // Second pass: cap any expanded color picker to visible viewport
        for (ConfigColorPickerWidget widget : colorPickerWidgets) {
            // Runs after every entry has its new y, because fitting reads each picker's header
            // position.
            fitExpandedColorPicker(widget, contentAreaTop, contentAreaBottom);
        }
    }
    
    /**
     * Keeps an expanded color picker panel inside the screen panel: shifts it
     * (panelYOffset) to fit, and collapses it when its header is off screen or
     * when it can never fit.
     */
    private void fitExpandedColorPicker(ConfigColorPickerWidget widget, int contentTop, int contentBottom) {
        // A collapsed picker needs no fitting.
        if (!widget.isExpanded()) return;

        int wy = widget.getY();
        // The header counts as visible while any part of it could lie in the band, so a header
        // that starts up to one ENTRY_HEIGHT above contentTop still anchors its panel.
        boolean headerVisible = wy >= contentTop - ConfigColorPickerWidget.ENTRY_HEIGHT && wy <= contentBottom;
        if (!headerVisible || !widget.visible) {
            // Can't anchor the panel to anything on screen - just collapse
            widget.collapse();
            return;
        }

        // The panel opens directly under the header, so its natural top is the header y plus
        // ENTRY_HEIGHT.
        int panelHeight = widget.getPanelContentHeight();
        int panelTopNatural = wy + ConfigColorPickerWidget.ENTRY_HEIGHT;
        int panelBottomNatural = panelTopNatural + panelHeight;

        // The same two limits bound the overlay's scissor in extractRenderState.
        int fitLimit = this.panelY + this.panelHeight - 40; // Bottom of the content area
        int topLimit = this.panelY + 10;                    // Just below the panel's top edge

        // Example with limits 30 and 240: a natural top of 180 and height 100 ends at 280, so
        // offset becomes -40 and the panel spans 140 to 240; with height 250 the offset -190 would
        // put its top at -10, above 30, and 250 exceeds the 210 available, so the picker
        // collapses.
        int offset = 0;
        if (panelBottomNatural > fitLimit) {
            offset = fitLimit - panelBottomNatural;
        }
        // Raising the panel to clear the bottom may push its top past topLimit; if it is also
        // taller than the space it cannot fit, otherwise its top is pinned to topLimit.
        if (panelTopNatural + offset < topLimit) {
            if (panelHeight > fitLimit - topLimit) {
                // Won't fit between the limits no matter what - collapse it
                widget.collapse();
                return;
            }
            offset = topLimit - panelTopNatural;
        }
        // Set on every call, so a zero offset clears a shift left from an earlier frame.
        widget.setPanelYOffset(offset);
    }

    /**
     * Moves 15% of the remaining distance each frame, so motion slows near the target: from 0
     * toward 100 it goes 15, 27.75, 38.59 and so on. Within 0.1 it snaps, so the easing ends
     * exactly on the target. The step is per rendered frame, so easing runs faster at higher frame
     * rates.
     */
    private void updateSmoothScroll() {
        double diff = Math.abs(scrollOffset - targetScrollOffset);
        if (diff > 0.1) {
            scrollOffset += (targetScrollOffset - scrollOffset) * 0.15;
        } else {
            scrollOffset = targetScrollOffset;
        }
    }

    /**
     * Inside the content band, nested scrollable widgets get the wheel first in the order text
     * fields, list editors, tabs, and the view scrolls only if none uses it; outside the band the
     * event goes to the base screen.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only scroll if mouse is over content area
        if (mouseX >= panelX && mouseX <= panelX + panelWidth && mouseY >= contentAreaTop && mouseY <= contentAreaBottom) {
            // Let text fields and list editors handle scrolling first if mouse is over them
            for (ConfigTextFieldWidget widget : textFieldWidgets) {
                if (widget.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)) {
                    return true;
                }
            }
            for (ConfigListEditorWidget widget : listEditorWidgets) {
                if (widget.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)) {
                    return true;
                }
            }
            // Also let tab widgets handle if mouse is over them
            for (ConfigTabWidget widget : tabWidgets) {
                if (widget.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)) {
                    return true;
                }
            }

            // Now handle screen scrolling
            int maxScroll = Math.max(0, totalContentHeight - visibleContentHeight);
            // Each wheel step moves the target 30 pixels, and a positive amount lowers it toward
            // the top; with total 500 and visible 190 the limit is 310, so scrolling down from 300
            // stops at 310.
            targetScrollOffset -= verticalAmount * 30;
            targetScrollOffset = Math.max(0, Math.min(targetScrollOffset, maxScroll));

            // Consumed even when clamped at a limit, so the base screen never sees wheel events
            // inside the band.
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Routes a press in a fixed order: Done button, color picker previews, open picker panels,
     * dismissal of open pickers, then content widgets by type, then panel-only clicks, then the
     * base screen. A handled press returns at once, so earlier stages shadow later ones.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean consumed) {
        // A press already taken elsewhere is not handled here.
        if (consumed) return false;

        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();

        // The Done button is drawn above all content (including expanded popups),
        // so it always receives clicks first.
        if (doneButton.isMouseOver(mouseX, mouseY)) {
            return doneButton.mouseClicked(event, false);
        }

        // Pass 1: clicks on a collapsed color picker's preview collapse the other
        // pickers and pass the click to the picked one.
        for (ConfigColorPickerWidget widget : colorPickerWidgets) {
            if (widget.isExpanded() || !widget.visible || !widget.active) continue;
            // The preview is an 18 pixel square inset 4 pixels from the widget's right edge and 2
            // from its top; for a widget at x 36 and width 320 it spans x 334 to 352, bounds
            // inclusive.
            int previewX = widget.getX() + widget.getWidth() - 18 - 4;
            int previewY = widget.getY() + 2;
            if (mouseX >= previewX && mouseX <= previewX + 18 &&
                    mouseY >= previewY && mouseY <= previewY + 18) {
                // Other pickers collapse before the click reaches this one, so opening it leaves
                // at most one panel open.
                for (ConfigColorPickerWidget other : colorPickerWidgets) {
                    if (other != widget) other.collapse();
                }
                if (widget.mouseClicked(event, false)) return true;
            }
        }

        // Pass 2: routed interactions inside any already-expanded color picker
        // panel, including pickers nested inside tabs.
        for (ConfigColorPickerWidget widget : colorPickerWidgets) {
            if (!widget.isExpanded() || !widget.visible || !widget.active) continue;
            if (widget.handleExpandedPanelClick(mouseX, mouseY, button)) {
                // Remembered so drags that start in the panel keep reaching it after the cursor
                // leaves.
                draggingColorPicker = widget;
                return true;
            }
        }

        // Pass 3: clicking anywhere that isn't this picker's own header or
        // panel collapses an open picker - before any other widget handles the
        // click, so there's a single unambiguous click-outside dismissal path.
        for (ConfigColorPickerWidget widget : colorPickerWidgets) {
            if (!widget.isExpanded()) continue;
            // Header and panel tests use half-open bounds, unlike the inclusive preview test in
            // pass 1.
            boolean overHeader = mouseX >= widget.getX() && mouseX < widget.getX() + widget.getWidth()
                    && mouseY >= widget.getY() && mouseY < widget.getY() + ConfigColorPickerWidget.ENTRY_HEIGHT;
            int pX = widget.getExpandedPanelX(), pY = widget.getExpandedPanelY();
            int pW = ConfigColorPickerWidget.getPanelWidth(), pH = widget.getPanelContentHeight();
            boolean overPanel = mouseX >= pX && mouseX < pX + pW
                    && mouseY >= pY && mouseY < pY + pH;
            // Collapsing here does not end the press, so the same click still reaches the widgets
            // below.
            if (!overHeader && !overPanel) widget.collapse();
        }

        // Clicks inside the content area take priority
        if (mouseX >= panelX && mouseX <= panelX + panelWidth && mouseY >= contentAreaTop && mouseY <= contentAreaBottom) {
            // Text fields have priority for focus
            for (ConfigTextFieldWidget widget : textFieldWidgets) {
                // A text field that takes the click becomes the only focused editor: other text
                // fields and all list editors lose focus, so keys reach one editor.
                if (widget.mouseClicked(event, false)) {
                    for (ConfigTextFieldWidget other : textFieldWidgets) {
                        if (other != widget) other.setFocused(false);
                    }
                    for (ConfigListEditorWidget listWidget : listEditorWidgets) {
                        listWidget.setFocused(false);
                    }
                    return true;
                }
            }
            // List editors handle their own clicks
            for (ConfigListEditorWidget widget : listEditorWidgets) {
                // List editors, unlike text fields, are checked for visibility and activity here
                // before they see the click.
                if (widget.isVisible() && widget.isActive() && widget.mouseClicked(event, false)) {
                    for (ConfigTextFieldWidget textWidget : textFieldWidgets) {
                        textWidget.setFocused(false);
                    }
                    for (ConfigListEditorWidget other : listEditorWidgets) {
                        if (other != widget) other.setFocused(false);
                    }
                    return true;
                }
            }
            // Tab widgets (for expanding/collapsing categories)
            for (ConfigTabWidget widget : tabWidgets) {
                if (widget.isVisible() && widget.isActive() && widget.mouseClicked(event, false)) {
                    return true;
                }
            }
            // Toggle widgets
            for (ConfigToggleWidget widget : toggleWidgets) {
                // Top-level toggles, sliders and dropdowns are also base-screen renderables;
                // checking them here fixes their order and lets sliders be captured for dragging.
                if (widget.visible && widget.active && widget.mouseClicked(event, false)) {
                    return true;
                }
            }
            // Slider widgets - drag tracking
            for (ConfigSliderWidget widget : sliderWidgets) {
                if (widget.visible && widget.active && widget.mouseClicked(event, false)) {
                    // Captured so mouseDragged forwards later drags to this slider even off its
                    // bounds.
                    draggingSlider = widget;
                    return true;
                }
            }
            // Range slider widgets - drag tracking
            for (ConfigRangeSliderWidget widget : rangeSliderWidgets) {
                if (widget.visible && widget.active && widget.mouseClicked(event, false)) {
                    draggingRangeSlider = widget;
                    return true;
                }
            }
            // Dropdown widgets
            for (ConfigDropdownWidget<?> widget : dropdownWidgets) {
                if (widget.visible && widget.active && widget.mouseClicked(event, false)) {
                    return true;
                }
            }
            // Other widgets
            return super.mouseClicked(event, false);
        }

        // Clicks on the panel but outside the content area - just clear focus
        if (mouseX >= panelX && mouseX <= panelX + panelWidth && mouseY >= panelY && mouseY <= panelY + panelHeight) {
            // The press is on the title or button strip; focus is dropped and the press is
            // consumed so nothing behind the panel reacts.
            for (ConfigTextFieldWidget widget : textFieldWidgets) {
                widget.setFocused(false);
            }
            for (ConfigListEditorWidget widget : listEditorWidgets) {
                widget.setFocused(false);
            }
            return true;
        }

        // Outside the panel the base screen decides.
        return super.mouseClicked(event, false);
    }

    /**
     * Given to each picker as its expand callback, so expanding one through its own input closes
     * every other, pickers inside tabs included.
     */
    private void collapseOtherColorPickers(ConfigColorPickerWidget except) {
        for (ConfigColorPickerWidget widget : colorPickerWidgets) {
            if (widget != except) widget.collapse();
        }
    }

    /**
     * Drags go first to a widget captured by the press, in the order picker, slider, range slider,
     * then to any visible active tab, then to the base screen.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        // Widgets that took the click keep receiving drags even if the cursor leaves them
        if (draggingColorPicker != null && draggingColorPicker.isExpanded()) {
            // A captured picker gets drags only while still expanded; the layout pass may have
            // collapsed it during a scroll.
            if (draggingColorPicker.mouseDragged(event, deltaX, deltaY)) return true;
        }
        if (draggingSlider != null) {
            if (draggingSlider.mouseDragged(event, deltaX, deltaY)) return true;
        }
        if (draggingRangeSlider != null) {
            if (draggingRangeSlider.mouseDragged(event, deltaX, deltaY)) return true;
        }
        for (ConfigTabWidget widget : tabWidgets) {
            if (widget.isVisible() && widget.isActive() && widget.mouseDragged(event, deltaX, deltaY)) {
                return true;
            }
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    /**
     * Each captured widget gets the release and is cleared whether or not it used it, so no
     * capture outlives the press; tabs and then the base screen see the release after that.
     */
    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (draggingColorPicker != null) {
            draggingColorPicker.mouseReleased(event);
            draggingColorPicker = null;
        }
        if (draggingSlider != null) {
            draggingSlider.mouseReleased(event);
            draggingSlider = null;
        }
        if (draggingRangeSlider != null) {
            draggingRangeSlider.mouseReleased(event);
            draggingRangeSlider = null;
        }
        for (ConfigTabWidget widget : tabWidgets) {
            if (widget.isVisible() && widget.isActive() && widget.mouseReleased(event)) {
                return true;
            }
        }
        return super.mouseReleased(event);
    }

    /**
     * Keys go first to a picker editing its hex value, then to the focused text field and list
     * editor, then to tabs, leaving the rest to the base screen; so a hex edit takes keys even
     * while a text field is focused.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        for (ConfigColorPickerWidget widget : colorPickerWidgets) {
            if (widget.isHexEditing() && widget.keyPressed(event)) {
                return true;
            }
        }
        for (ConfigTextFieldWidget widget : textFieldWidgets) {
            if (widget.isFocused() && widget.keyPressed(event)) {
                return true;
            }
        }
        for (ConfigListEditorWidget widget : listEditorWidgets) {
            if (widget.isFocused() && widget.keyPressed(event)) {
                return true;
            }
        }
        // Tabs get every key with no focus or visibility check; each tab decides whether to use
        // it.
        for (ConfigTabWidget widget : tabWidgets) {
            if (widget.keyPressed(event)) {
                return true;
            }
        }
        return super.keyPressed(event);
    }

    /**
     * Typed characters follow the same order as keyPressed.
     */
    @Override
    public boolean charTyped(CharacterEvent event) {
        for (ConfigColorPickerWidget widget : colorPickerWidgets) {
            if (widget.isHexEditing() && widget.charTyped(event)) {
                return true;
            }
        }
        for (ConfigTextFieldWidget widget : textFieldWidgets) {
            if (widget.isFocused() && widget.charTyped(event)) {
                return true;
            }
        }
        for (ConfigListEditorWidget widget : listEditorWidgets) {
            if (widget.isFocused() && widget.charTyped(event)) {
                return true;
            }
        }
        for (ConfigTabWidget widget : tabWidgets) {
            if (widget.charTyped(event)) {
                return true;
            }
        }
        return super.charTyped(event);
    }

    /**
     * Layout runs before drawing each frame: ease the scroll, recompute the height and clamp the
     * target, then reposition. Drawing goes back to front: background, panel and title, then
     * headers and widgets clipped to the content band, then picker overlays clipped to the panel,
     * the scrollbar, and the Done button last so it stays on top.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Update smooth scrolling
        updateSmoothScroll();

        // Update content height (may change if tabs toggle)
        recalculateTotalContentHeight();

        // Update widget positions based on scroll
        updateWidgetPositions(scrollOffset);

        guiGraphics.fill(0, 0, this.width, this.height, backgroundColor);
        drawPanel(guiGraphics, panelX, panelY, panelWidth, panelHeight);
        // Title centered on the screen, 10 pixels below the panel top.
        guiGraphics.centeredText(this.font, this.title.getString(), this.width / 2, panelY + 10, titleColor);

        // One pixel separator 24 pixels down, inset 20 pixels from each side of the panel.
        int separatorY = panelY + 24;
        guiGraphics.fill(panelX + 20, separatorY, panelX + panelWidth - 20, separatorY + 1, SEPARATOR_COLOR);

        // Render section headers with clipping
        guiGraphics.enableScissor(panelX, contentAreaTop, panelX + panelWidth, contentAreaBottom);

        for (ScreenEntry entry : entries) {
            if (entry instanceof SectionHeaderEntry section) {
                // Header y comes from the offset set in updateWidgetPositions minus the eased
                // scroll; headers wholly outside the band are skipped.
                int y = (int)(contentAreaTop + section.baseY - scrollOffset);
                if (y >= contentAreaTop - SECTION_HEADER_HEIGHT && y <= contentAreaBottom) {
                    // Labels get a leading marker and are drawn with a shadow.
                    guiGraphics.text(this.font, Component.literal("» " + section.title), contentX, y, sectionColor, true);
                }
            }
        }

        // Draws the widgets registered through addRenderableWidget while the content scissor is
        // still active.
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);

        // Render custom widgets with clipping
        for (ConfigTextFieldWidget widget : textFieldWidgets) {
            // Text fields, list editors and tabs are not renderables, so only these loops draw
            // them.
            if (widget.isVisible()) {
                widget.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
            }
        }
        for (ConfigListEditorWidget widget : listEditorWidgets) {
            if (widget.isVisible()) {
                widget.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
            }
        }
        for (ConfigTabWidget widget : tabWidgets) {
            if (widget.isVisible()) {
                widget.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
            }
        }
        for (ConfigSliderWidget widget : sliderWidgets) {
            if (widget.visible) {
                widget.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
            }
        }
        for (ConfigRangeSliderWidget widget : rangeSliderWidgets) {
            if (widget.visible) {
                widget.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
            }
        }
        for (ConfigToggleWidget widget : toggleWidgets) {
            if (widget.visible) {
                widget.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
            }
        }
        for (ConfigDropdownWidget<?> widget : dropdownWidgets) {
            if (widget.visible) {
                widget.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
            }
        }

        // Ends the content clip before the overlays, which may extend past the band.
        guiGraphics.disableScissor();

        // Expanded color picker overlays render outside the scissor (they need to overlay content)
        for (ConfigColorPickerWidget widget : colorPickerWidgets) {
            if (widget.isExpanded()) {
                // Clip the expanded panel to stay within the screen panel
                int pX = widget.getExpandedPanelX();
                int pY = widget.getExpandedPanelY();
                int pH = widget.getPanelContentHeight();
                int pW = ConfigColorPickerWidget.getPanelWidth();
                
                // The clip is the overlap of the overlay with the range from 10 pixels below the
                // panel top to the top of the button strip, the same limits fitExpandedColorPicker
                // fits against.
                guiGraphics.enableScissor(pX, Math.max(panelY + 10, pY), pX + pW, 
                    Math.min(panelY + panelHeight - 40, pY + pH));
                
                widget.renderExpandedOverlay(guiGraphics, mouseX, mouseY, partialTick);
                
                guiGraphics.disableScissor();
            }
        }

        // Draw scrollbar if needed
        if (totalContentHeight > visibleContentHeight) {
            // Only drawn when content overflows, which also keeps totalContentHeight above zero
            // for the division in drawScrollbar.
            drawScrollbar(guiGraphics);
        }

        // Drawn last so the button sits above the overlays, matching its first place in
        // mouseClicked.
        doneButton.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Thumb length is the visible fraction of the content applied to the band height, at least 20
     * pixels, and its position is the scroll fraction of the remaining track. Example: total 500,
     * visible 190 and scroll 155 give a 72 pixel thumb at 50 + (190 - 72) * 0.5 = 109 when the
     * band starts at 50.
     */
    private void drawScrollbar(GuiGraphicsExtractor guiGraphics) {
        // The track is 4 pixels wide, 8 pixels in from the panel's right edge, spanning the
        // content band.
        int scrollbarX = panelX + panelWidth - 8;
        int scrollbarWidth = 4;

        // Background
        guiGraphics.fill(scrollbarX, contentAreaTop, scrollbarX + scrollbarWidth, contentAreaBottom, 0x40FFFFFF);

        // Thumb
        float scrollPercent = (float) scrollOffset / Math.max(1, totalContentHeight - visibleContentHeight);
        float visiblePercent = (float) visibleContentHeight / totalContentHeight;
        int thumbHeight = Math.max(20, (int)(visibleContentHeight * visiblePercent));
        int thumbY = contentAreaTop + (int)((contentAreaBottom - contentAreaTop - thumbHeight) * scrollPercent);

        guiGraphics.fill(scrollbarX, thumbY, scrollbarX + scrollbarWidth, thumbY + thumbHeight, 0x80FFFFFF);
    }

    /**
     * Fills the body, then draws the border as one pixel strips whose ends step in by 3 and 2
     * pixels so the corners read as rounded; the last fill is a faint line just inside the top
     * edge.
     */
    private void drawPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int w, int h) {
        guiGraphics.fill(x + 2, y + 2, x + w - 2, y + h - 2, panelColor);
        guiGraphics.fill(x + 3, y, x + w - 3, y + 1, panelBorderColor);
        guiGraphics.fill(x + 2, y + 1, x + w - 2, y + 2, panelBorderColor);
        guiGraphics.fill(x + 2, y + h - 2, x + w - 2, y + h - 1, panelBorderColor);
        guiGraphics.fill(x + 3, y + h - 1, x + w - 3, y + h, panelBorderColor);
        guiGraphics.fill(x, y + 3, x + 1, y + h - 3, panelBorderColor);
        guiGraphics.fill(x + 1, y + 2, x + 2, y + h - 2, panelBorderColor);
        guiGraphics.fill(x + w - 1, y + 3, x + w, y + h - 3, panelBorderColor);
        guiGraphics.fill(x + w - 2, y + 2, x + w - 1, y + h - 2, panelBorderColor);
        guiGraphics.fill(x + 4, y + 3, x + w - 4, y + 4, 0x20FFFFFF);
    }

    /**
     * Runs the save handler when it is set, then shows the parent if the client reference is set.
     */
    @Override
    public void onClose() {
        if (saveHandler != null) saveHandler.run();
        if (this.minecraft != null) this.minecraft.setScreenAndShow(parent);
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Overridden empty so the only backdrop is the fill at the start of extractRenderState.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Background is drawn in extractRenderState
    }

    // --- Screen entry classes ---
    private abstract class ScreenEntry {
        /**
         * Offset from contentAreaTop before scrolling; updatePositionWithBaseY rewrites it every
         * frame.
         */
        int baseY; // Y position without scroll offset

        ScreenEntry(int baseY) {
            this.baseY = baseY;
        }

        /**
         * Builds and registers the entry's widget; init calls it once per entry after the whole
         * layout is known.
         */
        abstract void createWidget();
        /**
         * Stores the recomputed offset first, so the subclass places its widget from the current
         * offset.
         */
        void updatePositionWithBaseY(int screenTop, int newBaseY, double scrollY, int visibleBottom) {
            this.baseY = newBaseY;
            updatePosition(screenTop, scrollY, visibleBottom);
        }
        /**
         * Subclasses compute screen y as screenTop + baseY - scrollY, truncated to int; top 50,
         * offset 200 and scroll 155.6 give 94.
         */
        abstract void updatePosition(int screenTop, double scrollY, int visibleBottom);
    }

    /**
     * Carries only a title and offset; its label is drawn by extractRenderState, not by a widget.
     */
    private class SectionHeaderEntry extends ScreenEntry {
        final String title;

        SectionHeaderEntry(String title, int baseY) {
            super(baseY);
            this.title = title;
        }

        @Override
        void createWidget() {
            // Headers are rendered manually, no widget needed
        }

        @Override
        void updatePosition(int screenTop, double scrollY, int visibleBottom) {
            // Not needed for headers - rendered manually in extractRenderState
        }
    }

    /**
     * Top-level slider: the widget is both a renderable and in sliderWidgets, so the base screen
     * draws and dispatches to it while mouseClicked can capture it for drags.
     */
    private class SliderScreenEntry extends ScreenEntry {
        final ConfigScreenBuilder.SliderEntry data;
        ConfigSliderWidget widget;

        SliderScreenEntry(int baseY, ConfigScreenBuilder.SliderEntry data) {
            super(baseY);
            this.data = data;
        }

        @Override
        void createWidget() {
            // Created at y 0 and placed by the first updatePosition; the getter is read once here,
            // so the widget starts from the value at creation.
            widget = new ConfigSliderWidget(contentX, 0, contentWidth,
                data.label, data.min, data.max, data.step,
                data.getter.get(), data.setter, saveHandler,
                data.displayAsPercent);
            addRenderableWidget(widget);
            sliderWidgets.add(widget);
        }

        @Override
        void updatePosition(int screenTop, double scrollY, int visibleBottom) {
            int y = (int)(screenTop + baseY - scrollY);
            widget.setY(y);

            // Hide widgets outside visible area
            boolean visible = y >= screenTop - ConfigSliderWidget.ENTRY_HEIGHT && y <= visibleBottom;
            // A row counts as visible while any part of it could overlap the band, the scissor
            // trimming partial rows; active follows visible so hidden rows take no input.
            widget.visible = visible;
            widget.active = visible;
        }
    }

    /**
     * Same scheme as the slider entry, with low and high values each read once from their getters.
     */
    private class RangeSliderScreenEntry extends ScreenEntry {
        final ConfigScreenBuilder.RangeSliderEntry data;
        ConfigRangeSliderWidget widget;

        RangeSliderScreenEntry(int baseY, ConfigScreenBuilder.RangeSliderEntry data) {
            super(baseY);
            this.data = data;
        }

        @Override
        void createWidget() {
            widget = new ConfigRangeSliderWidget(contentX, 0, contentWidth,
                data.label, data.min, data.max, data.step,
                data.lowGetter.get(), data.highGetter.get(), data.setter, saveHandler,
                data.displayAsPercent);
            addRenderableWidget(widget);
            rangeSliderWidgets.add(widget);
        }

        @Override
        void updatePosition(int screenTop, double scrollY, int visibleBottom) {
            int y = (int)(screenTop + baseY - scrollY);
            widget.setY(y);

            boolean visible = y >= screenTop - ConfigRangeSliderWidget.ENTRY_HEIGHT && y <= visibleBottom;
            widget.visible = visible;
            widget.active = visible;
        }
    }

    /**
     * Same placement and visibility scheme as the slider entry; toggleWidgets only fixes its place
     * in the click order.
     */
    private class ToggleScreenEntry extends ScreenEntry {
        final ConfigScreenBuilder.ToggleEntry data;
        ConfigToggleWidget widget;

        ToggleScreenEntry(int baseY, ConfigScreenBuilder.ToggleEntry data) {
            super(baseY);
            this.data = data;
        }

        @Override
        void createWidget() {
            widget = new ConfigToggleWidget(contentX, 0, contentWidth,
                data.label, data.getter.get(), data.setter, saveHandler);
            addRenderableWidget(widget);
            toggleWidgets.add(widget);
        }

        @Override
        void updatePosition(int screenTop, double scrollY, int visibleBottom) {
            int y = (int)(screenTop + baseY - scrollY);
            widget.setY(y);

            boolean visible = y >= screenTop - ConfigToggleWidget.ENTRY_HEIGHT && y <= visibleBottom;
            widget.visible = visible;
            widget.active = visible;
        }
    }

    /**
     * Not added as a renderable, so textFieldWidgets is the only path for its drawing and input.
     */
    private class TextFieldScreenEntry extends ScreenEntry {
        final ConfigScreenBuilder.TextFieldEntry data;
        /**
         * Height chosen in init, including the extra spacing for a custom fieldHeight; reused for
         * offsets and the visibility margin.
         */
        final int entryHeight;
        ConfigTextFieldWidget widget;

        TextFieldScreenEntry(int baseY, ConfigScreenBuilder.TextFieldEntry data, int entryHeight) {
            super(baseY);
            this.data = data;
            this.entryHeight = entryHeight;
        }

        @Override
        void createWidget() {
            widget = new ConfigTextFieldWidget(contentX, 0, contentWidth,
                data.label, data.getter.get(), data.setter, saveHandler, data.multiLine);
            if (data.fieldHeight > 0) {
                widget.setFieldHeight(data.fieldHeight);
            }
            textFieldWidgets.add(widget);
        }

        @Override
        void updatePosition(int screenTop, double scrollY, int visibleBottom) {
            int y = (int)(screenTop + baseY - scrollY);
            // Positioned through setEntryY rather than setY.
            widget.setEntryY(y);

            boolean visible = y >= screenTop - entryHeight && y <= visibleBottom;
            widget.setVisible(visible);
            // Active is read back from the widget after setting visibility, so both match the
            // state the widget keeps.
            widget.setActive(widget.isVisible());
        }
    }

    /**
     * Typed by the enum so the dropdown keeps the entry's value type; init constructs it as a raw
     * type from a wildcard entry.
     */
    private class EnumScreenEntry<E extends Enum<E>> extends ScreenEntry {
        final ConfigScreenBuilder.EnumEntry<E> data;
        ConfigDropdownWidget<E> widget;

        EnumScreenEntry(int baseY, ConfigScreenBuilder.EnumEntry<E> data) {
            super(baseY);
            this.data = data;
        }

        @Override
        void createWidget() {
            widget = new ConfigDropdownWidget<>(contentX, 0, contentWidth,
                data.label, data.values, data.getter.get(), data.displayNameProvider,
                data.setter, saveHandler);
            addRenderableWidget(widget);
            dropdownWidgets.add(widget);
        }

        @Override
        void updatePosition(int screenTop, double scrollY, int visibleBottom) {
            int y = (int)(screenTop + baseY - scrollY);
            widget.setY(y);

            boolean visible = y >= screenTop - ConfigDropdownWidget.ENTRY_HEIGHT && y <= visibleBottom;
            widget.visible = visible;
            widget.active = visible;
        }
    }

    /**
     * Top-level picker: its collapsed row is a renderable, while its expanded panel is drawn as an
     * overlay and handled through colorPickerWidgets.
     */
    private class ColorPickerScreenEntry extends ScreenEntry {
        final ConfigScreenBuilder.ColorPickerEntry data;
        ConfigColorPickerWidget widget;

        ColorPickerScreenEntry(int baseY, ConfigScreenBuilder.ColorPickerEntry data) {
            super(baseY);
            this.data = data;
        }

        @Override
        void createWidget() {
            widget = new ConfigColorPickerWidget(contentX, 0, contentWidth,
                data.label, data.getter.get(), data.includeAlpha, data.allowHexInput,
                data.setter, saveHandler);
            // The callback reads this entry's widget field when it fires, by which point the field
            // is set.
            widget.setOnExpand(() -> collapseOtherColorPickers(widget));
            addRenderableWidget(widget);
            colorPickerWidgets.add(widget);
        }

        @Override
        void updatePosition(int screenTop, double scrollY, int visibleBottom) {
            int y = (int)(screenTop + baseY - scrollY);
            widget.setY(y);

            // Uses the widget's own height as the margin rather than the constant entry height.
            boolean visible = y >= screenTop - widget.getHeight() && y <= visibleBottom;
            widget.visible = visible;
            widget.active = visible;
        }
    }

    /**
     * Height comes from the entry data; like a text field it is drawn and routed only through its
     * list.
     */
    private class ListEditorScreenEntry extends ScreenEntry {
        final ConfigScreenBuilder.ListEditorEntry data;
        ConfigListEditorWidget widget;

        ListEditorScreenEntry(int baseY, ConfigScreenBuilder.ListEditorEntry data) {
            super(baseY);
            this.data = data;
        }

        @Override
        void createWidget() {
            widget = new ConfigListEditorWidget(contentX, 0, contentWidth,
                data.height, data.label, data.getter.get(),
                data.suggestionProvider, data.setter, saveHandler);
            listEditorWidgets.add(widget);
        }

        @Override
        void updatePosition(int screenTop, double scrollY, int visibleBottom) {
            int y = (int)(screenTop + baseY - scrollY);
            widget.setY(y);

            boolean visible = y >= screenTop - data.height && y <= visibleBottom;
            widget.setVisible(visible);
            widget.setActive(widget.isVisible());
        }
    }

    /**
     * Sums the same per-type heights as updateWidgetPositions and adds 10 after any entry followed
     * by a header, so the gap falls between categories and not after the last one. It runs every
     * frame because tab heights change.
     */
    private void recalculateTotalContentHeight() {
        int y = 0;
        for (ScreenEntry entry : entries) {
            if (entry instanceof SectionHeaderEntry) {
                y += SECTION_HEADER_HEIGHT;
            } else if (entry instanceof SliderScreenEntry) {
                y += ConfigSliderWidget.ENTRY_HEIGHT + ENTRY_SPACING;
            } else if (entry instanceof RangeSliderScreenEntry) {
                y += ConfigRangeSliderWidget.ENTRY_HEIGHT + ENTRY_SPACING;
            } else if (entry instanceof ToggleScreenEntry) {
                y += ConfigToggleWidget.ENTRY_HEIGHT + ENTRY_SPACING;
            } else if (entry instanceof TextFieldScreenEntry textField) {
                y += textField.entryHeight + ENTRY_SPACING;
            } else if (entry instanceof EnumScreenEntry) {
                y += ConfigDropdownWidget.ENTRY_HEIGHT + ENTRY_SPACING;
            }else if (entry instanceof ColorPickerScreenEntry) {
                y += ConfigColorPickerWidget.ENTRY_HEIGHT + ENTRY_SPACING;
            } else if (entry instanceof ListEditorScreenEntry listEditor) {
                y += listEditor.data.height + ENTRY_SPACING;
            } else if (entry instanceof TabScreenEntry tabEntry) {
                y += tabEntry.getCurrentHeight() + ENTRY_SPACING;
            }

            // Add spacing between categories
            int idx = entries.indexOf(entry);
            if (idx + 1 < entries.size() && entries.get(idx + 1) instanceof SectionHeaderEntry) {
                y += 10;
            }
        }
        totalContentHeight = y;
        // Closing a tab can lower the limit under the current target, so the target is clamped
        // again and the view eases back into range.
        targetScrollOffset = Math.min(targetScrollOffset, Math.max(0, totalContentHeight - visibleContentHeight));
    }
    /**
     * Collapsible group: its children are built as widgets held by the tab, and its height is read
     * live so the layout passes follow expansion.
     */
    private class TabScreenEntry extends ScreenEntry {
        final ConfigScreenBuilder.TabEntry data;
        ConfigTabWidget widget;

        TabScreenEntry(int baseY, ConfigScreenBuilder.TabEntry data) {
            super(baseY);
            this.data = data;
        }

        /**
         * Before createWidget runs, as during init's layout, the height is estimated from the
         * entry data.
         */
        int getCurrentHeight() {
            if (widget != null) {
                return widget.getHeight();
            }
            // Estimate height before widget creation
            return data.initiallyExpanded ? estimateExpandedHeight() : ConfigTabWidget.HEADER_HEIGHT;
        }

        /**
         * 32 for header and padding, plus each child's height and 6, then minus the trailing 6 and
         * plus 8 bottom padding when there are children; two 20 pixel children give 32 + 52 - 6 +
         * 8 = 86, and no children give 32.
         */
        private int estimateExpandedHeight() {
            int height = 32; // Header + padding
            for (ConfigScreenBuilder.EntryBase child : data.children) {
                height += getEntryHeight(child) + 6;
            }
            if (!data.children.isEmpty()) {
                height -= 6;
                height += 8; // Bottom padding
            }
            return height;
        }

        /**
         * Child heights without spacing; a text field with fieldHeight 40 counts 58, an expanded
         * nested tab counts 40 plus each child and 6 with no trailing deduction, and an unknown
         * type counts 30.
         */
        private int getEntryHeight(ConfigScreenBuilder.EntryBase entry) {
            if (entry instanceof ConfigScreenBuilder.SliderEntry) return ConfigSliderWidget.ENTRY_HEIGHT;
            if (entry instanceof ConfigScreenBuilder.RangeSliderEntry) return ConfigRangeSliderWidget.ENTRY_HEIGHT;
            if (entry instanceof ConfigScreenBuilder.ToggleEntry) return ConfigToggleWidget.ENTRY_HEIGHT;
            if (entry instanceof ConfigScreenBuilder.TextFieldEntry textField) {
                return textField.fieldHeight > 0 ? 18 + textField.fieldHeight : ConfigTextFieldWidget.ENTRY_HEIGHT;
            }
            if (entry instanceof ConfigScreenBuilder.EnumEntry) return ConfigDropdownWidget.ENTRY_HEIGHT;
            if (entry instanceof ConfigScreenBuilder.ColorPickerEntry) return ConfigColorPickerWidget.ENTRY_HEIGHT;
            if (entry instanceof ConfigScreenBuilder.ListEditorEntry listEditor) return listEditor.height;
            if (entry instanceof ConfigScreenBuilder.TabEntry tab) {
                // Nested tabs - estimate height
                if (tab.initiallyExpanded) {
                    int h = 40;
                    for (ConfigScreenBuilder.EntryBase nestedChild : tab.children) {
                        h += getEntryHeight(nestedChild) + 6;
                    }
                    return h;
                }
                return ConfigTabWidget.HEADER_HEIGHT;
            }
            return 30;
        }

        @Override
        void createWidget() {
            // Created at contentX and y 0; updatePosition sets the real y each frame.
            widget = new ConfigTabWidget(contentX, 0, contentWidth, data.label);
            widget.setExpanded(data.initiallyExpanded);

            // Add child widgets inside tab
            for (ConfigScreenBuilder.EntryBase child : data.children) {
                // Types createChildWidget does not handle return null and are skipped, so they
                // take no space in the tab.
                Object childWidget = createChildWidget(child);
                if (childWidget != null) {
                    int childHeight = getEntryHeight(child);
                    widget.addChild(childWidget, childHeight);
                }
            }

            // Only added to tabWidgets, not as a renderable; nested tabs built by
            // createChildWidget are not added.
            tabWidgets.add(widget);
        }

        /**
         * Children are built at x 0, y 0 with the full content width; only text fields, color
         * pickers and list editors also join the screen's lists, so sliders, toggles, dropdowns
         * and nested tabs inside a tab reach the screen's input routing only through the tab.
         */
        private Object createChildWidget(ConfigScreenBuilder.EntryBase entry) {
            if (entry instanceof ConfigScreenBuilder.SliderEntry slider) {
                return new ConfigSliderWidget(0, 0, contentWidth,
                    slider.label, slider.min, slider.max, slider.step,
                    slider.getter.get(), slider.setter, saveHandler, slider.displayAsPercent);
            }
            if (entry instanceof ConfigScreenBuilder.RangeSliderEntry rangeSlider) {
                return new ConfigRangeSliderWidget(0, 0, contentWidth,
                    rangeSlider.label, rangeSlider.min, rangeSlider.max, rangeSlider.step,
                    rangeSlider.lowGetter.get(), rangeSlider.highGetter.get(),
                    rangeSlider.setter, saveHandler, rangeSlider.displayAsPercent);
            }
            if (entry instanceof ConfigScreenBuilder.ToggleEntry toggle) {
                return new ConfigToggleWidget(0, 0, contentWidth,
                    toggle.label, toggle.getter.get(), toggle.setter, saveHandler);
            }
            if (entry instanceof ConfigScreenBuilder.TextFieldEntry textField) {
                ConfigTextFieldWidget w = new ConfigTextFieldWidget(0, 0, contentWidth,
                    textField.label, textField.getter.get(), textField.setter, saveHandler, textField.multiLine);
                if (textField.fieldHeight > 0) {
                    w.setFieldHeight(textField.fieldHeight);
                }
                textFieldWidgets.add(w);
                return w;
            }
            if (entry instanceof ConfigScreenBuilder.EnumEntry<?> enumEntry) {
                return createEnumWidget(enumEntry);
            }
            if (entry instanceof ConfigScreenBuilder.ColorPickerEntry colorPicker) {
                ConfigColorPickerWidget w = new ConfigColorPickerWidget(0, 0, contentWidth,
                    colorPicker.label, colorPicker.getter.get(), colorPicker.includeAlpha,
                    colorPicker.allowHexInput, colorPicker.setter, saveHandler);
                // Same single-open rule as top-level pickers.
                w.setOnExpand(() -> collapseOtherColorPickers(w));
                colorPickerWidgets.add(w);
                return w;
            }
            if (entry instanceof ConfigScreenBuilder.ListEditorEntry listEditor) {
                ConfigListEditorWidget w = new ConfigListEditorWidget(0, 0, contentWidth,
                    listEditor.height, listEditor.label, listEditor.getter.get(),
                    listEditor.suggestionProvider, listEditor.setter, saveHandler);
                listEditorWidgets.add(w);
                return w;
            }
            if (entry instanceof ConfigScreenBuilder.TabEntry tab) {
                // Nested tabs
                ConfigTabWidget nestedTab = new ConfigTabWidget(0, 0, contentWidth, tab.label);
                // Recurses for each nested child, so tabs can nest to any depth.
                nestedTab.setExpanded(tab.initiallyExpanded);
                for (ConfigScreenBuilder.EntryBase nestedChild : tab.children) {
                    Object nestedWidget = createChildWidget(nestedChild);
                    if (nestedWidget != null) {
                        nestedTab.addChild(nestedWidget, getEntryHeight(nestedChild));
                    }
                }
                return nestedTab;
            }
            return null;
        }

        /**
         * The cast binds the wildcard to a type variable so the generic dropdown constructor can
         * be called; erasure means it is not checked at runtime.
         */
        private <E extends Enum<E>> ConfigDropdownWidget<E> createEnumWidget(ConfigScreenBuilder.EnumEntry<?> entry) {
            @SuppressWarnings("unchecked")
            ConfigScreenBuilder.EnumEntry<E> typedEntry = (ConfigScreenBuilder.EnumEntry<E>) entry;
            return new ConfigDropdownWidget<>(0, 0, contentWidth,
                typedEntry.label, typedEntry.values, typedEntry.getter.get(),
                typedEntry.displayNameProvider, typedEntry.setter, saveHandler);
        }

        @Override
        void updatePosition(int screenTop, double scrollY, int visibleBottom) {
            int y = (int)(screenTop + baseY - scrollY);
            widget.setY(y);
            // Hands the tab the content band's top and bottom along with its new y.
            widget.setScissorBounds(screenTop, visibleBottom);

            // Height depends on expansion state
            int currentHeight = widget.getHeight();

            // Hide if completely outside
            boolean visible = y >= screenTop - currentHeight && y <= visibleBottom;
            // The margin uses the current height, so an expanded tab stays visible until its whole
            // body has scrolled above the band.
            widget.setVisible(visible);
            widget.setActive(widget.isVisible());
        }
    }
}
