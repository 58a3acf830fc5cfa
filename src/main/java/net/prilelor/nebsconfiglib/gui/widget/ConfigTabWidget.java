/*
 * Lays out, draws and routes input for a collapsible group of configuration widgets under a 24px
 * clickable header. Children are stored as untyped TabChild entries: addChild recomputes the
 * expanded height, and setY places each child in one column below the header, recursing into
 * nested tabs. Expanding, collapsing, hiding or disabling a tab pushes visibility and activity
 * down to each recognised child type. An expand or collapse also walks up through parentTab, so
 * each ancestor recomputes its height and re-lays its children. Rendering and every input callback
 * reach children only while the tab is expanded, and input stops at the first child that reports
 * handling it.
 */
package net.prilelor.nebsconfiglib.gui.widget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ComponentPath;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.navigation.FocusNavigationEvent;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * A collapsible tab container widget.
 * Uses a 24px header and a semi-transparent background for the expanded content.
 */
public class ConfigTabWidget implements Renderable, GuiEventListener, NarratableEntry {
    private int x, y, width;
    private final String label;
    /**
     * Starts collapsed, so a new tab reports HEADER_HEIGHT from getHeight until it is expanded.
     */
    private boolean expanded = false;
    private boolean visible = true;
    private boolean active = true;
    private boolean focused = false;
    /**
     * Insertion order is also the top-to-bottom layout order and the order in which input is
     * offered to children.
     */
    private final List<TabChild> children = new ArrayList<>();
    /**
     * Recomputed only by addChild and onChildHeightChanged, so a tab that never receives a child
     * keeps 24 rather than the 32 the formula gives for an empty list.
     */
    private int expandedHeight = HEADER_HEIGHT;
    /**
     * Set by the enclosing tab's addChild; a top-level tab keeps null, which ends the upward chain
     * in notifyParentOfHeightChange.
     */
    private ConfigTabWidget parentTab = null;

    public static final int HEADER_HEIGHT = 24;
    /**
     * Serves as the left and right inset of children and as the gap above the first child and
     * below the last one.
     */
    private static final int CHILD_PADDING = 8;
    /**
     * Vertical gap between consecutive children; it is not added after the last child.
     */
    private static final int CHILD_SPACING = 6;
    private static final int ARROW_SIZE = 8;

    // Header colors
    private static final int HEADER_BG = 0xFF1A1A2E;
    private static final int HEADER_BG_HOVER = 0xFF252540;  // Lighter on hover
    private static final int HEADER_BORDER = 0xFF2A2A50;
    private static final int HEADER_BORDER_EXPANDED = 0xFFE94560; // Accent color

    // Text
    private static final int TEXT_COLOR = 0xFFCCCCDD;       // Light gray
    private static final int ARROW_COLOR = 0xFFE94560;

    // Scissor bounds for clipping children when outside visible area
    private int scissorTop = 0;
    private int scissorBottom = Integer.MAX_VALUE;

    public ConfigTabWidget(int x, int y, int width, String label) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.label = label;
    }

    public void setParentTab(ConfigTabWidget parent) {
        this.parentTab = parent;
    }

    /**
     * Only the height is recomputed here; the new child gets no position or visibility until the
     * next setY, expansion change, setVisible or setActive.
     */
    public void addChild(Object widget, int height) {
        children.add(new TabChild(widget, height));
        if (widget instanceof ConfigTabWidget tab) {
            tab.setParentTab(this);
        }
        recalculateExpandedHeight();
    }

    /**
     * Returns the live list, so adding to it directly bypasses the height recalculation and parent
     * linking done by addChild.
     */
    public List<TabChild> getChildren() {
        return children;
    }

    /**
     * Example with children of height 20 and 30: the loop sums 26 + 36 = 62, the trailing spacing
     * is swapped for bottom padding to give 64, and 24 + 64 + 8 = 96, which is the header, 8
     * above, 20 + 6 + 30, and 8 below.
     */
    private void recalculateExpandedHeight() {
        int childrenHeight = 0;
        for (TabChild child : children) {
            int childH = child.height;
            // A nested tab contributes its current height, 24 while collapsed, instead of the
            // height recorded when it was added.
            if (child.widget instanceof ConfigTabWidget nested) {
                childH = nested.getHeight();
            }
            childrenHeight += childH + CHILD_SPACING;
        }
        if (!children.isEmpty()) {
            childrenHeight = childrenHeight - CHILD_SPACING + CHILD_PADDING;
        }
        this.expandedHeight = HEADER_HEIGHT + childrenHeight + CHILD_PADDING;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        // Unlike toggle, nothing happens when the state is unchanged, so repeated calls don't
        // re-walk the children or the parent chain.
        if (this.expanded != expanded) {
            this.expanded = expanded;
            updateChildrenVisibility();
            notifyParentOfHeightChange();
        }
    }

    public void toggle() {
        this.expanded = !this.expanded;
        updateChildrenVisibility();
        notifyParentOfHeightChange();
    }

    private void notifyParentOfHeightChange() {
        if (parentTab != null) {
            parentTab.onChildHeightChanged();
        }
    }

    /**
     * Recomputes this tab's height from the nested tab's new getHeight, moves the children below
     * it, then passes the change up, so a change deep in the tree resizes every ancestor; this
     * tab's own position only changes through setY.
     */
    public void onChildHeightChanged() {
        recalculateExpandedHeight();
        updateChildPositions();
        notifyParentOfHeightChange();
    }

    private void updateChildrenVisibility() {
        for (TabChild child : children) {
            // A nested tab then applies the same rule with its own expanded flag, so a collapsed
            // or hidden ancestor hides the whole subtree.
            setChildVisible(child.widget, expanded && visible);
            setChildActive(child.widget, expanded && active);
        }
    }

    /**
     * Widgets of any other type are left unchanged; some types are updated by direct field
     * assignment and others through setters.
     */
    private void setChildVisible(Object widget, boolean vis) {
        if (widget instanceof ConfigToggleWidget w) {
            w.visible = vis;
        } else if (widget instanceof ConfigSliderWidget w) {
            w.visible = vis;
        } else if (widget instanceof ConfigRangeSliderWidget w) {
            w.visible = vis;
        } else if (widget instanceof ConfigDropdownWidget<?> w) {
            w.visible = vis;
        } else if (widget instanceof ConfigColorPickerWidget w) {
            w.visible = vis;
        } else if (widget instanceof ConfigTextFieldWidget w) {
            w.setVisible(vis);
        } else if (widget instanceof ConfigListEditorWidget w) {
            w.setVisible(vis);
        } else if (widget instanceof ConfigTabWidget w) {
            w.setVisible(vis);
        }
    }

    private void setChildActive(Object widget, boolean act) {
        if (widget instanceof ConfigToggleWidget w) {
            w.active = act;
        } else if (widget instanceof ConfigSliderWidget w) {
            w.active = act;
        } else if (widget instanceof ConfigRangeSliderWidget w) {
            w.active = act;
        } else if (widget instanceof ConfigDropdownWidget<?> w) {
            w.active = act;
        } else if (widget instanceof ConfigColorPickerWidget w) {
            w.active = act;
        } else if (widget instanceof ConfigTextFieldWidget w) {
            w.setActive(act);
        } else if (widget instanceof ConfigListEditorWidget w) {
            w.setActive(act);
        } else if (widget instanceof ConfigTabWidget w) {
            w.setActive(act);
        }
    }

    /**
     * Re-lays every child from the current x and width, so those must be up to date before this
     * call.
     */
    public void setY(int y) {
        this.y = y;
        updateChildPositions();
    }

    public int getY() { return y; }
    public int getX() { return x; }
    public int getWidth() { return width; }

    public int getHeight() {
        return expanded ? expandedHeight : HEADER_HEIGHT;
    }

    public int getCollapsedHeight() { return HEADER_HEIGHT; }

    public int getExpandedHeight() { return expandedHeight; }

    /**
     * Visibility and activity don't change height, so unlike setExpanded these don't notify the
     * parent.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        updateChildrenVisibility();
    }

    public boolean isVisible() { return visible; }

    public void setActive(boolean active) {
        this.active = active;
        updateChildrenVisibility();
    }

    public boolean isActive() { return active; }

    /**
     * Sets the scissor bounds for clipping child widgets.
     * Propagates to list editors and nested tabs so they can also clip their content.
     */
    public void setScissorBounds(int top, int bottom) {
        this.scissorTop = top;
        this.scissorBottom = bottom;
        // Propagate scissor bounds to children
        for (TabChild child : children) {
            if (child.widget instanceof ConfigListEditorWidget listEditor) {
                listEditor.setScissorBounds(top, bottom);
            } else if (child.widget instanceof ConfigTabWidget subTab) {
                subTab.setScissorBounds(top, bottom);
            }
        }
    }

    private void updateChildPositions() {
        // Example: a tab at x 10, y 100, width 200 places the first child at (18, 132) with width
        // 184; a 20px first child puts the second at 132 + 20 + 6 = 158.
        int currentY = y + HEADER_HEIGHT + CHILD_PADDING;
        int childX = x + CHILD_PADDING;
        int childWidth = width - CHILD_PADDING * 2;

        for (TabChild child : children) {
            setChildPosition(child.widget, childX, currentY, childWidth);
            int childHeight = child.height;
            // Using the live height here matches recalculateExpandedHeight, so layout and the
            // reported height agree on where each child ends.
            if (child.widget instanceof ConfigTabWidget nested) {
                childHeight = nested.getHeight();
            }
            currentY += childHeight + CHILD_SPACING;
        }
    }

    private void setChildPosition(Object widget, int cx, int cy, int cw) {
        if (widget instanceof ConfigToggleWidget w) {
            w.setX(cx); w.setY(cy); w.setWidth(cw);
        } else if (widget instanceof ConfigSliderWidget w) {
            w.setX(cx); w.setY(cy); w.setWidth(cw);
        } else if (widget instanceof ConfigRangeSliderWidget w) {
            w.setX(cx); w.setY(cy); w.setWidth(cw);
        } else if (widget instanceof ConfigDropdownWidget<?> w) {
            w.setX(cx); w.setY(cy); w.setWidth(cw);
        } else if (widget instanceof ConfigColorPickerWidget w) {
            w.setX(cx); w.setY(cy); w.setWidth(cw);
        } else if (widget instanceof ConfigTextFieldWidget w) {
            w.setX(cx); w.setEntryY(cy); w.setWidth(cw);
        } else if (widget instanceof ConfigListEditorWidget w) {
            w.setX(cx); w.setY(cy); w.setWidth(cw);
        } else if (widget instanceof ConfigTabWidget w) {
            // x and width are assigned before setY, because setY lays out the nested tab's own
            // children from them.
            w.x = cx; w.width = cw; w.setY(cy);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float delta) {
        // A hidden tab draws nothing, children included.
        if (!visible) return;
        Minecraft mc = Minecraft.getInstance();
        boolean headerHovered = isMouseOverHeader(mouseX, mouseY);

        // Draw header
        int headerBg = headerHovered ? HEADER_BG_HOVER : HEADER_BG;
        // The border colour doubles as the expanded indicator.
        int borderColor = expanded ? HEADER_BORDER_EXPANDED : HEADER_BORDER;
        guiGraphics.fill(x, y, x + width, y + HEADER_HEIGHT, headerBg);
        drawBorder(guiGraphics, x, y, width, HEADER_HEIGHT, borderColor);

        // Draw arrow
        int arrowX = x + CHILD_PADDING;
        // (24 - 8) / 2 = 8, leaving 8px above and below the arrow.
        int arrowY = y + (HEADER_HEIGHT - ARROW_SIZE) / 2;
        drawArrow(guiGraphics, arrowX, arrowY, expanded);

        // Draw label
        int labelX = x + CHILD_PADDING + ARROW_SIZE + 6;
        int labelY = y + 7;
        guiGraphics.text(mc.font, Component.literal(label), labelX, labelY, TEXT_COLOR, true);

        // Draw expanded content area (subtle tint with border)
        if (expanded) {
            int contentY = y + HEADER_HEIGHT;
            // Covers everything from the header's bottom edge to the expanded bottom edge, and is
            // drawn before the children so they appear over the tint.
            int contentHeight = expandedHeight - HEADER_HEIGHT;
            guiGraphics.fill(x, contentY, x + width, contentY + contentHeight, 0x40000000);

            // Left accent line
            guiGraphics.fill(x, contentY, x + 1, contentY + contentHeight, HEADER_BORDER_EXPANDED);

            for (TabChild child : children) {
                // Children that are not Renderable are skipped, and a nested tab draws nothing
                // while its own visible flag is false.
                renderChild(guiGraphics, child.widget, mouseX, mouseY, delta);
            }
        }
    }

    private void renderChild(GuiGraphicsExtractor guiGraphics, Object widget, int mouseX, int mouseY, float delta) {
        if (widget instanceof Renderable w) {
            w.extractRenderState(guiGraphics, mouseX, mouseY, delta);
        }
    }

    /**
     * Expanded draws four rows of width 8, 6, 4 and 2, each shifted one pixel right and down,
     * forming a downward triangle; collapsed draws four columns of height 8, 6, 4 and 2 the same
     * way, forming a rightward triangle.
     */
    private void drawArrow(GuiGraphicsExtractor guiGraphics, int ax, int ay, boolean isExpanded) {
        if (isExpanded) {
            for (int i = 0; i < 4; i++) {
                int left = ax + i;
                int right = ax + ARROW_SIZE - i - 1;
                int py = ay + i;
                guiGraphics.fill(left, py, right + 1, py + 1, ARROW_COLOR);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                int top = ay + i;
                int bottom = ay + ARROW_SIZE - i - 1;
                int px = ax + i;
                guiGraphics.fill(px, top, px + 1, bottom + 1, ARROW_COLOR);
            }
        }
    }

    /**
     * Each edge is a 1px fill inside the given rectangle, so the border never extends past bw by
     * bh.
     */
    private void drawBorder(GuiGraphicsExtractor guiGraphics, int bx, int by, int bw, int bh, int color) {
        guiGraphics.fill(bx, by, bx + bw, by + 1, color);
        guiGraphics.fill(bx, by + bh - 1, bx + bw, by + bh, color);
        guiGraphics.fill(bx, by, bx + 1, by + bh, color);
        guiGraphics.fill(bx + bw - 1, by, bx + bw, by + bh, color);
    }

    private boolean isMouseOverHeader(double mx, double my) {
        // Half-open bounds: a point at x + width or at y + HEADER_HEIGHT counts as outside, so the
        // header and the content area never both claim the same row.
        return mx >= x && mx < x + width && my >= y && my < y + HEADER_HEIGHT;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean consumed) {
        // Events already consumed elsewhere, and any event on a hidden or inactive tab, are
        // declined so the caller can offer them to other widgets.
        if (consumed || !visible || !active) return false;

        double mx = event.x();
        double my = event.y();

        // Only button 1, the primary button, toggles the tab from the header.
        // Other buttons fall through to the children.
        if (event.button() == 1) {
            if (isMouseOverHeader(mx, my)) {
                toggle();
                return true;
            }
        }

        // Children always receive consumed as false and the first one returning true ends the
        // search, so overlapping children are resolved by list order.
        if (expanded) {
            for (TabChild child : children) {
                if (childMouseClicked(child.widget, event, false)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean childMouseClicked(Object widget, MouseButtonEvent event, boolean consumed) {
        // Children that are not GuiEventListeners can never handle a click.
        if (widget instanceof GuiEventListener w) {
            return w.mouseClicked(event, consumed);
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // The same gate as the other input callbacks: nothing is forwarded while the tab is
        // hidden, inactive or collapsed.
        if (!visible || !active || !expanded) return false;
        for (TabChild child : children) {
            if (childMouseReleased(child.widget, event)) return true;
        }
        return false;
    }

    private boolean childMouseReleased(Object widget, MouseButtonEvent event) {
        if (widget instanceof GuiEventListener w) {
            return w.mouseReleased(event);
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (!visible || !active || !expanded) return false;
        for (TabChild child : children) {
            if (childMouseDragged(child.widget, event, deltaX, deltaY)) return true;
        }
        return false;
    }

    private boolean childMouseDragged(Object widget, MouseButtonEvent event, double deltaX, double deltaY) {
        if (widget instanceof GuiEventListener w) {
            return w.mouseDragged(event, deltaX, deltaY);
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (!visible || !active || !expanded) return false;
        for (TabChild child : children) {
            if (childMouseScrolled(child.widget, mouseX, mouseY, horizontalAmount, verticalAmount)) return true;
        }
        return false;
    }

    private boolean childMouseScrolled(Object widget, double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (widget instanceof GuiEventListener w) {
            return w.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!visible || !active || !expanded) return false;
        for (TabChild child : children) {
            if (childKeyPressed(child.widget, event)) return true;
        }
        return false;
    }

    private boolean childKeyPressed(Object widget, KeyEvent event) {
        if (widget instanceof GuiEventListener w) {
            return w.keyPressed(event);
        }
        return false;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!visible || !active || !expanded) return false;
        for (TabChild child : children) {
            if (childCharTyped(child.widget, event)) return true;
        }
        return false;
    }

    private boolean childCharTyped(Object widget, CharacterEvent event) {
        if (widget instanceof GuiEventListener w) {
            return w.charTyped(event);
        }
        return false;
    }

    /**
     * The flag is only stored and reported; nothing else in this class reads it.
     */
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }

    @Override
    public NarrationPriority narrationPriority() {
        return NarrationPriority.NONE;
    }

    @Override
    public void updateNarration(NarrationElementOutput narrationElementOutput) {
        // Tab widgets don't need narration
    }

    @Override
    @Nullable
    public ComponentPath nextFocusPath(FocusNavigationEvent event) {
        // Tab widgets don't participate in tab focus navigation (only clicking)
        // The children can be clicked to interact
        return null;
    }

    /**
     * Pairs a child with the height reserved for it in addChild. Because the widget is untyped,
     * every operation dispatches with instanceof, and for nested tabs the stored height is ignored
     * in favour of their current getHeight.
     */
    public static class TabChild {
        public final Object widget;
        public final int height;

        public TabChild(Object widget, int height) {
            this.widget = widget;
            this.height = height;
        }
    }
}
