package net.prilelor.nebsconfiglib.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.prilelor.nebsconfiglib.core.ConfigHandler;
import net.prilelor.nebsconfiglib.gui.widget.ConfigListEditorWidget;
import net.prilelor.nebsconfiglib.gui.widget.SuggestionProvider;

/**
 * Builder API for generating configuration screens in a fluent coding style.
 */
public class ConfigScreenBuilder {

    private final String title;
    private Screen parent;
    private Runnable saveHandler;

    private final List<Category> categories = new ArrayList<>();
    private Category currentCategory;
    private final Deque<TabEntry> tabStack = new ArrayDeque<>();

    private EntryBase lastEntry;

    /**
     * Default colors are ARGB. For example, the alpha byte 0xC0 is 192 of 255, about 75% opacity
     * for the background. 0xFF in the alpha byte means fully opaque.
     */
    private int backgroundColor = 0xC0101020;
    private int panelColor = 0xE8181830;
    private int panelBorderColor = 0xFF2A2A50;
    private int titleColor = 0xFFFF6B8A;
    private int sectionColor = 0xFFE94560;

    private ConfigScreenBuilder(String title) {
        this.title = title;
    }

    /**
     * Creates a new builder with a title displayed at the top of the screen.
     *
     * @param title Title
     * @return Builder
     */
    public static ConfigScreenBuilder create(String title) {
        return new ConfigScreenBuilder(title);
    }

    /**
     * Creates a new builder using a configuration handler. When saving, {@link ConfigHandler#save()} is invoked
     * (or a custom save handler is used if specified).
     *
     * @param handler Handler
     * @param title   Title
     * @return Builder
     */
    public static <T> ConfigScreenBuilder fromHandler(ConfigHandler<T> handler, String title) {
        ConfigScreenBuilder builder = new ConfigScreenBuilder(title);
        // The method reference binds this handler now. A later setSaveHandler call replaces it
        // rather than running alongside it.
        builder.saveHandler = handler::save;
        return builder;
    }

    /**
     * Sets the parent screen to return to when the screen is closed.
     *
     * @param parent Parent screen. May be {@code null}.
     * @return Builder
     */
    public ConfigScreenBuilder setParent(Screen parent) {
        this.parent = parent;
        return this;
    }

    /**
     * Defines a custom save handler.
     */
    public ConfigScreenBuilder setSaveHandler(Runnable handler) {
        // Passing null clears any handler, including one installed by fromHandler.
        this.saveHandler = handler;
        return this;
    }

    /**
     * Creates a new category. Entries added thereafter are assigned to this category.
     *
     * @param name Name displayed as a tab.
     * @return Builder
     */
    public ConfigScreenBuilder category(String name) {
        // No name check is done, so calling category with an existing name creates a second,
        // separate category. Later entries go only to the newest one.
        currentCategory = new Category(name);
        categories.add(currentCategory);
        return this;
    }

    /**
     * Adds a slider for a double value.
     *
     * @param label  Label
     * @param min    Minimum value
     * @param max    Maximum value
     * @param step   Step size
     * @param getter Retrieves the current value
     * @param setter Sets the new value
     * @return Builder
     */
    public ConfigScreenBuilder addSlider(String label, double min, double max, double step,
                                          Supplier<Double> getter, Consumer<Double> setter) {
        return addSlider(label, min, max, step, getter, setter, null);
    }

    /**
     * Adds a slider for a double value with percent display support.
     *
     * @param label           Label
     * @param min             Minimum value
     * @param max             Maximum value
     * @param step            Step size
     * @param getter          Retrieves the current value
     * @param setter          Sets the new value
     * @param displayAsPercent If true, displays value as percentage
     * @return Builder
     */
    public ConfigScreenBuilder addSlider(String label, double min, double max, double step,
                                          Supplier<Double> getter, Consumer<Double> setter, Boolean displayAsPercent) {
        ensureCategory();
        addEntry(new SliderEntry(label, min, max, step, getter, setter, displayAsPercent));
        return this;
    }

    /**
     * Adds a slider for a float value.
     *
     * @param label  Label
     * @param min    Minimum value
     * @param max    Maximum value
     * @param step   Step size
     * @param getter Retrieves the current value
     * @param setter Sets the new value
     * @return Builder
     */
    public ConfigScreenBuilder addFloatSlider(String label, float min, float max, float step,
                                               Supplier<Float> getter, Consumer<Float> setter) {
        return addFloatSlider(label, min, max, step, getter, setter, null);
    }

    /**
     * Adds a slider for a float value with percent display support.
     *
     * @param label           Label
     * @param min             Minimum value
     * @param max             Maximum value
     * @param step            Step size
     * @param getter          Retrieves the current value
     * @param setter          Sets the new value
     * @param displayAsPercent If true, displays value as percentage
     * @return Builder
     */
    public ConfigScreenBuilder addFloatSlider(String label, float min, float max, float step,
                                               Supplier<Float> getter, Consumer<Float> setter, Boolean displayAsPercent) {
        ensureCategory();
        // The float getter is widened to double for the shared slider entry, and the setter
        // narrows it back. For example, 0.1f is seen by the slider as 0.10000000149011612, and
        // floatValue() turns it back into 0.1f. A getter returning null fails with an exception
        // when it is unboxed, at the time the value is read.
        addEntry(new SliderEntry(label, min, max, step,
                () -> (double) getter.get(),
                v -> setter.accept(v.floatValue()),
                displayAsPercent));
        return this;
    }

    /**
     * Adds a slider for an integer value.
     *
     * @param label  Label
     * @param min    Minimum value
     * @param max    Maximum value
     * @param getter Retrieves the current value
     * @param setter Sets the new value
     * @return Builder
     */
    public ConfigScreenBuilder addIntSlider(String label, int min, int max,
                                             Supplier<Integer> getter, Consumer<Integer> setter) {
        ensureCategory();
        // The step is fixed at 1.0 so the double slider moves in whole numbers. intValue()
        // truncates toward zero, so a value of 2.9 would be stored as 2. Percent display is left
        // unset (null).
        addEntry(new SliderEntry(label, min, max, 1.0,
                () -> (double) getter.get(),
                v -> setter.accept(v.intValue())));
        return this;
    }

    /**
     * Adds a range slider for two double values.
     *
     * @param label     Label
     * @param min       Minimum value
     * @param max       Maximum value
     * @param step      Step size
     * @param lowGetter Retrieves the lower value
     * @param highGetter Retrieves the upper value
     * @param setter    Sets both values (low, high)
     * @return Builder
     */
    public ConfigScreenBuilder addRangeSlider(String label, double min, double max, double step,
                                               Supplier<Double> lowGetter, Supplier<Double> highGetter,
                                               BiConsumer<Double, Double> setter) {
        return addRangeSlider(label, min, max, step, lowGetter, highGetter, setter, null);
    }

    /**
     * Adds a range slider for two double values with percent display support.
     *
     * @param label           Label
     * @param min             Minimum value
     * @param max             Maximum value
     * @param step            Step size
     * @param lowGetter       Retrieves the lower value
     * @param highGetter      Retrieves the upper value
     * @param setter          Sets both values (low, high)
     * @param displayAsPercent If true, displays values as percentages
     * @return Builder
     */
    public ConfigScreenBuilder addRangeSlider(String label, double min, double max, double step,
                                               Supplier<Double> lowGetter, Supplier<Double> highGetter,
                                               BiConsumer<Double, Double> setter, Boolean displayAsPercent) {
        ensureCategory();
        addEntry(new RangeSliderEntry(label, min, max, step, lowGetter, highGetter, setter, displayAsPercent));
        return this;
    }

    /**
     * Adds a range slider for two float values.
     *
     * @param label     Label
     * @param min       Minimum value
     * @param max       Maximum value
     * @param step      Step size
     * @param lowGetter Retrieves the lower value
     * @param highGetter Retrieves the upper value
     * @param setter    Sets both values (low, high)
     * @return Builder
     */
    public ConfigScreenBuilder addFloatRangeSlider(String label, float min, float max, float step,
                                                    Supplier<Float> lowGetter, Supplier<Float> highGetter,
                                                    BiConsumer<Float, Float> setter) {
        return addFloatRangeSlider(label, min, max, step, lowGetter, highGetter, setter, null);
    }

    /**
     * Adds a range slider for two float values with percent display support.
     *
     * @param label           Label
     * @param min             Minimum value
     * @param max             Maximum value
     * @param step            Step size
     * @param lowGetter       Retrieves the lower value
     * @param highGetter      Retrieves the upper value
     * @param setter          Sets both values (low, high)
     * @param displayAsPercent If true, displays values as percentages
     * @return Builder
     */
    public ConfigScreenBuilder addFloatRangeSlider(String label, float min, float max, float step,
                                                    Supplier<Float> lowGetter, Supplier<Float> highGetter,
                                                    BiConsumer<Float, Float> setter, Boolean displayAsPercent) {
        ensureCategory();
        addEntry(new RangeSliderEntry(label, min, max, step,
                () -> (double) lowGetter.get(),
                () -> (double) highGetter.get(),
                (lo, hi) -> setter.accept(lo.floatValue(), hi.floatValue()),
                displayAsPercent));
        return this;
    }

    /**
     * Adds a range slider for two integer values.
     *
     * @param label     Label
     * @param min       Minimum value
     * @param max       Maximum value
     * @param lowGetter Retrieves the lower value
     * @param highGetter Retrieves the upper value
     * @param setter    Sets both values (low, high)
     * @return Builder
     */
    public ConfigScreenBuilder addIntRangeSlider(String label, int min, int max,
                                                  Supplier<Integer> lowGetter, Supplier<Integer> highGetter,
                                                  BiConsumer<Integer, Integer> setter) {
        ensureCategory();
        // Integer ranges pass false explicitly, whereas the other overloads forward a possibly
        // null Boolean.
        addEntry(new RangeSliderEntry(label, min, max, 1.0,
                () -> (double) lowGetter.get(),
                () -> (double) highGetter.get(),
                (lo, hi) -> setter.accept(lo.intValue(), hi.intValue()),
                false));
        return this;
    }

    /**
     * Adds a toggle for a boolean value.
     *
     * @param label  Label
     * @param getter Retrieves the current state
     * @param setter Sets the new state
     * @return Builder
     */
    public ConfigScreenBuilder addToggle(String label, Supplier<Boolean> getter, Consumer<Boolean> setter) {
        ensureCategory();
        addEntry(new ToggleEntry(label, getter, setter));
        return this;
    }

    /**
     * Adds a single-line text field.
     *
     * @param label  Label
     * @param getter Retrieves the current text
     * @param setter Applies the entered text
     * @return Builder
     */
    public ConfigScreenBuilder addTextField(String label, Supplier<String> getter, Consumer<String> setter) {
        ensureCategory();
        // Single-line fields pass a height of 0. The height value is used only together with
        // multiLine set to true.
        addEntry(new TextFieldEntry(label, getter, setter, false, 0));
        return this;
    }

    /**
     * Adds a multi-line text field.
     *
     * @param label       Label
     * @param getter      Retrieves the current text
     * @param setter      Applies the entered text
     * @param fieldHeight Height of the text field in pixels
     * @return Builder
     */
    public ConfigScreenBuilder addMultiLineTextField(String label, Supplier<String> getter, Consumer<String> setter,
                                                      int fieldHeight) {
        ensureCategory();
        addEntry(new TextFieldEntry(label, getter, setter, true, fieldHeight));
        return this;
    }

    /**
     * Adds a cycling button for an enum entry.
     *
     * @param label     Label
     * @param enumClass Enum type
     * @param getter    Retrieves the current value
     * @param setter    Sets the new value
     * @return Builder
     */
    public <E extends Enum<E>> ConfigScreenBuilder addEnum(String label, Class<E> enumClass,
                                                             Supplier<E> getter, Consumer<E> setter) {
        ensureCategory();
        // getEnumConstants() yields the constants in declaration order, and the cycling button
        // works over this array. A null display name provider is stored as is.
        addEntry(new EnumEntry<>(label, enumClass.getEnumConstants(), getter, setter, null));
        return this;
    }

    /**
     * Adds a cycling button for an enum entry with a custom display name provider.
     *
     * @param label     Label
     * @param enumClass Enum type
     * @param getter    Retrieves the current value
     * @param setter    Sets the new value
     * @param displayNameProvider Provides a custom display name
     * @return Builder
     */
    public <E extends Enum<E>> ConfigScreenBuilder addEnum(String label, Class<E> enumClass,
                                                             Supplier<E> getter, Consumer<E> setter,
                                                             Function<E, String> displayNameProvider) {
        ensureCategory();
        // The display name provider is stored with the entry and is not invoked here.
        addEntry(new EnumEntry<>(label, enumClass.getEnumConstants(), getter, setter, displayNameProvider));
        return this;
    }

    /**
     * Adds a custom entry that renders itself via a callback.
     *
     * @param provider Provider for widget creation and layout
     * @return Builder
     */
    public ConfigScreenBuilder addCustom(CustomEntryProvider provider) {
        ensureCategory();
        addEntry(new CustomEntry(provider));
        return this;
    }

    /**
     * Adds a color picker for ARGB colors.
     *
     * @param label  Label
     * @param getter Retrieves the current color value
     * @param setter Sets the new color value
     * @return Builder
     */
    public ConfigScreenBuilder addColorPicker(String label, Supplier<Integer> getter, Consumer<Integer> setter) {
        ensureCategory();
        addEntry(new ColorPickerEntry(label, getter, setter, false));
        return this;
    }

    /**
     * Adds a color picker with alpha channel support for ARGB colors.
     *
     * @param label  Label
     * @param getter Retrieves the current color value
     * @param setter Sets the new color value
     * @return Builder
     */
    public ConfigScreenBuilder addColorPickerWithAlpha(String label, Supplier<Integer> getter, Consumer<Integer> setter) {
        ensureCategory();
        addEntry(new ColorPickerEntry(label, getter, setter, true));
        return this;
    }

    /**
     * Enables hex input field for the last added color picker.
     * Must be called directly after {@link #addColorPicker} or {@link #addColorPickerWithAlpha}.
     *
     * @throws IllegalStateException if the last entry is not a color picker
     */
    public ConfigScreenBuilder allowHexInput() {
        // The flag is set on the entry object already stored in the category or tab, so no
        // re-insertion is needed. Any other entry type, or calling this before any entry was added
        // (lastEntry is null), falls through to the exception.
        if (lastEntry instanceof ColorPickerEntry colorPicker) {
            colorPicker.allowHexInput = true;
            return this;
        }
        throw new IllegalStateException("allowHexInput() must be called directly after addColorPicker() or addColorPickerWithAlpha()");
    }

    /**
     * Adds a list editor for managing a list of strings.
     *
     * @param label  Label
     * @param getter Retrieves the current list
     * @param setter Sets the new list
     * @return Builder
     */
    public ConfigScreenBuilder addListEditor(String label, Supplier<List<String>> getter, Consumer<List<String>> setter) {
        ensureCategory();
        // When no height is given, the list area is 120 pixels high, and SuggestionProvider.none()
        // stands in for a missing provider.
        addEntry(new ListEditorEntry(label, getter, setter, SuggestionProvider.none(), ConfigListEditorWidget.ENTRY_HEIGHT));
        return this;
    }

    /**
     * Adds a list editor with suggestions during text field input.
     *
     * @param label           Label
     * @param getter          Retrieves the current list
     * @param setter          Sets the new list
     * @param suggestionProvider Provides suggestions for the text field
     * @return Builder
     */
    public ConfigScreenBuilder addListEditor(String label, Supplier<List<String>> getter, Consumer<List<String>> setter,
                                              SuggestionProvider suggestionProvider) {
        ensureCategory();
        addEntry(new ListEditorEntry(label, getter, setter, suggestionProvider, ConfigListEditorWidget.ENTRY_HEIGHT));
        return this;
    }

    /**
     * Adds a list editor with suggestions during text field input and custom height.
     *
     * @param label           Label
     * @param getter          Retrieves the current list
     * @param setter          Sets the new list
     * @param suggestionProvider Provides suggestions for the text field
     * @param height          Height of the list area in pixels
     * @return Builder
     */
    public ConfigScreenBuilder addListEditor(String label, Supplier<List<String>> getter, Consumer<List<String>> setter,
                                              SuggestionProvider suggestionProvider,
                                              int height) {
        ensureCategory();
        addEntry(new ListEditorEntry(label, getter, setter, suggestionProvider, height));
        return this;
    }

    /**
     * Starts a collapsible tab with the given label. All following entries
     * are added to this tab until {@link #endTab()} is called.
     * Tabs can be nested.
     *
     * @param label Tab label
     * @return Builder
     */
    public ConfigScreenBuilder startTab(String label) {
        ensureCategory();
        // Opening a tab only pushes it onto the stack. It becomes part of the screen structure
        // when endTab() pops it.
        tabStack.push(new TabEntry(label));
        return this;
    }

    /**
     * Starts a collapsible tab with initial expansion state.
     * Tabs can be nested.
     *
     * @param label          Tab label
     * @param expanded Whether the tab is initially expanded
     * @return Builder
     */
    public ConfigScreenBuilder startTab(String label, boolean expanded) {
        ensureCategory();
        tabStack.push(new TabEntry(label, expanded));
        return this;
    }

    /**
     * Ends the current collapsible tab.
     * Subsequent entries are added to the parent tab (if nested) or to the category.
     *
     * @return Builder
     */
    public ConfigScreenBuilder endTab() {
        if (!tabStack.isEmpty()) {
            // Entries reach a tab only through its children list. The tab itself is attached to
            // its parent tab or category here, when it is closed, not when it is opened. A tab
            // therefore sits after any sibling entries added while it was open, and a tab that is
            // never closed is never attached. An empty stack makes this call a no-op.
            TabEntry completedTab = tabStack.pop();
            // The stack is checked again after the pop, so a nested tab goes to the enclosing tab
            // and only the outermost tab goes to the category.
            if (!tabStack.isEmpty()) {
                // Add to parent tab's children
                tabStack.peek().children.add(completedTab);
            } else {
                // Add to category
                currentCategory.entries.add(completedTab);
            }
        }
        return this;
    }

    /**
     * Helper method to add an entry to the current tab or category.
     */
    private void addEntry(EntryBase entry) {
        // New entries always go to the innermost open tab, which is the top of the stack. The
        // category receives them directly only when no tab is open.
        if (!tabStack.isEmpty()) {
            tabStack.peek().children.add(entry);
        } else {
            currentCategory.entries.add(entry);
        }
        // Only addEntry updates lastEntry. Calls to startTab, endTab, category or the color
        // setters in between leave it pointing at the previously added entry.
        lastEntry = entry;
    }

    /**
     * Sets the background color of the screen (ARGB).
     *
     * @param color Color with alpha channel
     * @return Builder
     */
    public ConfigScreenBuilder setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    /**
     * Sets the color of the content panel (ARGB).
     *
     * @param color Color with alpha channel
     * @return Builder
     */
    public ConfigScreenBuilder setPanelColor(int color) {
        this.panelColor = color;
        return this;
    }

    /**
     * Sets the border color of the content panel (ARGB).
     *
     * @param color Color with alpha channel
     * @return Builder
     */
    public ConfigScreenBuilder setPanelBorderColor(int color) {
        this.panelBorderColor = color;
        return this;
    }

    /**
     * Sets the color of the title (ARGB).
     *
     * @param color Color with alpha channel
     * @return Builder
     */
    public ConfigScreenBuilder setTitleColor(int color) {
        this.titleColor = color;
        return this;
    }

    /**
     * Sets the color of the section headers (ARGB).
     *
     * @param color Color with alpha channel
     * @return Builder
     */
    public ConfigScreenBuilder setSectionColor(int color) {
        this.sectionColor = color;
        return this;
    }

    /**
     * The "General" category is created lazily by the first add or startTab call. Once any
     * category exists, this never creates another one.
     */
    private void ensureCategory() {
        if (currentCategory == null) {
            category("General");
        }
    }

    /**
     * Builds the configuration screen and returns it.
     *
     * @return Built {@link Screen}
     */
    public Screen build() {
        // The title string becomes a literal component and is not treated as a translation key.
        // The builder's category list and colors are handed over in their current state at build
        // time.
        return new NebsConfigScreen(Component.literal(title), parent, saveHandler, categories,
                backgroundColor, panelColor, panelBorderColor,
                titleColor, sectionColor);
    }

    /**
     * Represents a collapsible tab element.
     */
    static class TabEntry extends EntryBase {
        final String label;
        final boolean initiallyExpanded;
        /**
         * Children keep insertion order, which includes nested tabs in the order they were closed.
         */
        final List<EntryBase> children = new ArrayList<>();

        /**
         * Tabs start collapsed unless the two-argument constructor is used.
         */
        TabEntry(String label) {
            this(label, false);
        }

        TabEntry(String label, boolean initiallyExpanded) {
            this.label = label;
            this.initiallyExpanded = initiallyExpanded;
        }
    }

    /**
     * Custom entry callback API for creating and updating widgets.
     */
    @FunctionalInterface
    public interface CustomEntryProvider {
        /**
         * Creates widgets within the screen for this entry.
         */
        void create(NebsConfigScreen screen, int left, int baseTop, int width, Runnable requestRebuild);
    }

    // ===== Interne Repräsentation =====

    static class Category {
        final String name;
        final List<EntryBase> entries = new ArrayList<>();

        Category(String name) {
            this.name = name;
        }
    }

    /**
     * This is an empty marker supertype, so categories and tabs can hold mixed entry kinds in one
     * list.
     */
    abstract static class EntryBase {}

    static class SliderEntry extends EntryBase {
        final String label;
        final double min, max, step;
        final Supplier<Double> getter;
        final Consumer<Double> setter;
        /**
         * Boolean is used instead of boolean, so a third state, null, is possible when the caller
         * did not specify percent display.
         */
        final Boolean displayAsPercent;

        SliderEntry(String label, double min, double max, double step,
                     Supplier<Double> getter, Consumer<Double> setter) {
            this(label, min, max, step, getter, setter, null);
        }

        SliderEntry(String label, double min, double max, double step,
                     Supplier<Double> getter, Consumer<Double> setter, Boolean displayAsPercent) {
            this.label = label;
            this.min = min;
            this.max = max;
            this.step = step;
            this.getter = getter;
            this.setter = setter;
            this.displayAsPercent = displayAsPercent;
        }
    }

    static class RangeSliderEntry extends EntryBase {
    final String label;
    final double min, max, step;
    final Supplier<Double> lowGetter;
    final Supplier<Double> highGetter;
    final BiConsumer<Double, Double> setter;
    final Boolean displayAsPercent;

    RangeSliderEntry(String label, double min, double max, double step,
             Supplier<Double> lowGetter, Supplier<Double> highGetter,
             BiConsumer<Double, Double> setter, Boolean displayAsPercent) {
        this.label = label;
        this.min = min;
        this.max = max;
        this.step = step;
        this.lowGetter = lowGetter;
        this.highGetter = highGetter;
        this.setter = setter;
        this.displayAsPercent = displayAsPercent;
    }
    }

    static class ToggleEntry extends EntryBase {
        final String label;
        final Supplier<Boolean> getter;
        final Consumer<Boolean> setter;

        ToggleEntry(String label, Supplier<Boolean> getter, Consumer<Boolean> setter) {
            this.label = label;
            this.getter = getter;
            this.setter = setter;
        }
    }

    static class TextFieldEntry extends EntryBase {
        final String label;
        final Supplier<String> getter;
        final Consumer<String> setter;
        final boolean multiLine;
        final int fieldHeight;

        TextFieldEntry(String label, Supplier<String> getter, Consumer<String> setter, boolean multiLine, int fieldHeight) {
            this.label = label;
            this.getter = getter;
            this.setter = setter;
            this.multiLine = multiLine;
            this.fieldHeight = fieldHeight;
        }
    }

    static class EnumEntry<E extends Enum<E>> extends EntryBase {
        final String label;
        final E[] values;
        final Supplier<E> getter;
        final Consumer<E> setter;
        final Function<E, String> displayNameProvider;

        EnumEntry(String label, E[] values, Supplier<E> getter, Consumer<E> setter,
                 Function<E, String> displayNameProvider) {
            this.label = label;
            this.values = values;
            this.getter = getter;
            this.setter = setter;
            this.displayNameProvider = displayNameProvider;
        }
    }

    static class CustomEntry extends EntryBase {
        final CustomEntryProvider provider;

        CustomEntry(CustomEntryProvider provider) {
            this.provider = provider;
        }
    }

    static class ColorPickerEntry extends EntryBase {
        final String label;
        final Supplier<Integer> getter;
        final Consumer<Integer> setter;
        final boolean includeAlpha;
        /**
         * This field is not final because allowHexInput() sets it after construction, through the
         * builder's lastEntry reference.
         */
        boolean allowHexInput = false;

        ColorPickerEntry(String label, Supplier<Integer> getter, Consumer<Integer> setter, boolean includeAlpha) {
            this.label = label;
            this.getter = getter;
            this.setter = setter;
            this.includeAlpha = includeAlpha;
        }
    }

    static class ListEditorEntry extends EntryBase {
        final String label;
        final Supplier<List<String>> getter;
        final Consumer<List<String>> setter;
        final SuggestionProvider suggestionProvider;
        final int height;

        ListEditorEntry(String label, Supplier<List<String>> getter, Consumer<List<String>> setter,
                         SuggestionProvider suggestionProvider, int height) {
            this.label = label;
            this.getter = getter;
            this.setter = setter;
            this.suggestionProvider = suggestionProvider;
            this.height = height;
        }
    }
}
