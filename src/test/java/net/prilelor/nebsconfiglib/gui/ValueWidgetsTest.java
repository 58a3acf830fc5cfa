/*
 * Builds config screens with NebsConfigLib.screenBuilder, drives them through ScreenDriver at
 * fixed GUI points, and checks what the widgets show and report. Setters and save handlers append
 * to one list, so each final assertion checks both the values and their order. Widgets built
 * directly show that hidden or inactive ones refuse a click.
 */
package net.prilelor.nebsconfiglib.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.input.MouseButtonEvent;
import net.prilelor.nebsconfiglib.NebsConfigLib;
import net.prilelor.nebsconfiglib.gui.widget.ConfigDropdownWidget;
import net.prilelor.nebsconfiglib.gui.widget.ConfigRangeSliderWidget;
import net.prilelor.nebsconfiglib.gui.widget.ConfigSliderWidget;
import net.prilelor.nebsconfiglib.gui.widget.ConfigToggleWidget;

/** Sliders, range sliders, toggles and enum dropdowns, each row 30 px plus 6 from y 80. */
class ValueWidgetsTest {

    /**
     * Cycling follows this declared order, so stepping back from FAST wraps to OFF and stepping
     * forward from OFF wraps to FAST.
     */
    enum Mode { FAST, SAFE, OFF }

    @Test
    void slidersReportTheSnappedValueThenSave() {
        List<Object> got = new ArrayList<>();
        ScreenDriver driver = new ScreenDriver(NebsConfigLib.screenBuilder("Sliders")
                .addSlider("Double", 0, 10, 0.5, () -> 2.0, got::add)
                .addFloatSlider("Float", 0f, 1f, 0.1f, () -> 0.5f, got::add)
                .addIntSlider("Int", 0, 100, () -> 50, got::add)
                .setSaveHandler(() -> got.add("save")));

        // Tracks at y 98, 134 and 170; x maps 263..583 onto min..max.
        assertTrue(driver.click(369, 98));
        // The click at x 369 gave (369 - 263) / 320 × 10 = 3.31, snapped to the 0.5 step as 3.5.
        // This drag runs past the track end at 583, so it clamps to 10.0, which the drag and
        // release together report only once.
        assertTrue(driver.drag(600, 98));
        driver.release(600, 98);
        // Float: (346 - 263) / 320 = 0.26, snapped to 0.1 steps, gives 0.3f. Int, on the next
        // line: (400 - 263) / 320 × 100 = 42.8, rounded to 43.
        driver.click(346, 134);
        driver.click(400, 170);
        // A slider that its owner has hidden takes no click on its track.
        ConfigSliderWidget hidden = new ConfigSliderWidget(0, 0, 100, "Hidden", 0, 10, 1, 0, got::add, null);
        hidden.visible = false;
        assertFalse(hidden.mouseClicked(new MouseButtonEvent(50, 20, 1), false));
        assertEquals(List.of(3.5, "save", 10.0, "save", 0.3f, "save", 43, "save"), got);
    }

    @Test
    void sliderValueTextFollowsPercentAndStep() {
        ScreenDriver driver = new ScreenDriver(NebsConfigLib.screenBuilder("Display")
                .addSlider("Auto", 0, 1, 0.05, () -> 0.25, v -> {})
                .addSlider("Off", 0, 1, 0.05, () -> 0.25, v -> {}, false)
                .addSlider("On", 0, 10, 1, () -> 3.0, v -> {}, true)
                .addIntSlider("Int", 0, 10, () -> 7, v -> {})
                .addRangeSlider("Range", 0, 1, 0.25, () -> 0.25, () -> 0.6, (lo, hi) -> {}));
        // The flagless 0..1 slider shows a percent, false forces plain 0.25, and true shows 3.0 as
        // 300%, the value times 100 rather than its 30% place in 0..10. The range's high 0.6 snaps
        // to the 0.25 step and shows as 50%.
        assertTrue(driver.texts.containsAll(List.of("25%", "0.25", "300%", "7", "25% - 50%")));
    }

    @Test
    void rangeSlidersReportOrderedPairs() {
        List<String> got = new ArrayList<>();
        ScreenDriver driver = new ScreenDriver(NebsConfigLib.screenBuilder("Ranges")
                .addRangeSlider("Double", 0, 100, 1, () -> 20.0, () -> 80.0, (lo, hi) -> got.add(lo + "-" + hi))
                .addFloatRangeSlider("Float", 0f, 10f, 1f, () -> 2f, () -> 8f, (lo, hi) -> got.add(lo + "-" + hi))
                .addIntRangeSlider("Int", 0, 10, () -> 2, () -> 8, (lo, hi) -> got.add(lo + "-" + hi)));

        // Grabbing the high handle (centre x 516) moves nothing; dragging it past the low one
        // reports the pair in order.
        assertTrue(driver.click(516, 100));
        assertEquals(List.of(), got);
        // x 295 maps to (295 - 263) / 320 × 100 = 10. That puts the high handle below the low 20,
        // so the pair comes out ordered as 10.0-20.0.
        driver.drag(295, 100);
        driver.release(295, 100);
        // A click on the bare track moves the nearer handle there.
        driver.click(423, 136);
        // The float click at x 423 is the track midpoint, 5.0, equally far in value from 2 and 8,
        // and 2.0-5.0 shows the high handle took it. The int click at x 551 maps to 9, nearer 8,
        // giving 2-9.
        driver.click(551, 172);
        ConfigRangeSliderWidget inactive = new ConfigRangeSliderWidget(0, 0, 100, "Inactive", 0, 10, 1, 2, 8,
                (lo, hi) -> got.add(lo + "-" + hi), null);
        inactive.active = false;
        assertFalse(inactive.mouseClicked(new MouseButtonEvent(50, 20, 1), false));
        assertEquals(List.of("10.0-20.0", "2.0-5.0", "2-9"), got);
    }

    @Test
    void toggleFlipsOnAClickOnItsRowThenSaves() {
        List<Object> got = new ArrayList<>();
        ScreenDriver driver = new ScreenDriver(NebsConfigLib.screenBuilder("Toggle")
                .addToggle("Enabled", () -> false, got::add)
                .setSaveHandler(() -> got.add("save")));
        assertTrue(driver.texts.contains("OFF"));
        assertTrue(driver.click(560, 82));
        assertTrue(driver.frame().contains("ON"));
        // y 109 is the last pixel of the 30 px row that starts at y 80, and x 300 is far from the
        // first click. Any point on the row flips the toggle, here back to false.
        driver.click(300, 109);
        ConfigToggleWidget hidden = new ConfigToggleWidget(0, 0, 100, "Hidden", false, got::add, null);
        hidden.visible = false;
        assertFalse(hidden.mouseClicked(new MouseButtonEvent(50, 10, 1), false));
        assertEquals(List.of(true, "save", false, "save"), got);
    }

    @Test
    void enumCyclesForwardAndBackWrappingAround() {
        List<Mode> got = new ArrayList<>();
        ScreenDriver driver = new ScreenDriver(NebsConfigLib.screenBuilder("Enum")
                .addEnum("Mode", Mode.class, () -> Mode.FAST, got::add)
                .addEnum("Named", Mode.class, () -> Mode.OFF, got::add, m -> m.name().toLowerCase()));
        assertTrue(driver.texts.containsAll(List.of("FAST", "off")));

        // Buttons at y 96 and 132.
        driver.click(300, 100);
        // The earlier primary click moved FAST to SAFE. Button 3 steps back, SAFE to FAST, and the
        // next one wraps FAST to OFF.
        driver.click(300, 100, 3);
        driver.click(300, 100, 3);
        // y 140 hits the second button, whose OFF wraps forward to FAST. Both enums feed the same
        // list.
        driver.click(300, 140);
        ConfigDropdownWidget<Mode> inactive = new ConfigDropdownWidget<>(0, 0, 100, "Inactive", Mode.values(),
                Mode.FAST, null, got::add, null);
        inactive.active = false;
        assertFalse(inactive.mouseClicked(new MouseButtonEvent(50, 20, 1), false));
        assertEquals(List.of(Mode.SAFE, Mode.FAST, Mode.OFF, Mode.FAST), got);
        assertTrue(driver.frame().containsAll(List.of("OFF", "fast")));
    }
}
