package net.prilelor.nebsconfiglib.gui;

import static net.prilelor.nebsconfiglib.gui.ScreenDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.prilelor.nebsconfiglib.NebsConfigLib;

/**
 * A picker's preview is at x 561..579, 2 px below its row; its panel opens under the row at
 * x 427, with the SV square from (431, row + 28), the hue bar from x 517 and the alpha bar and
 * hex box below the square.
 */
class ColorPickerTest {

    /**
     * Counts open panels by the "R: " text each one draws in a frame.
     */
    private static long openPanels(ScreenDriver driver) {
        return driver.frame().stream().filter(text -> text.startsWith("R: ")).count();
    }

    @Test
    void pickerOpensOnItsPreviewAndSetsTheColour() {
        List<Integer> color = new ArrayList<>();
        List<Integer> tint = new ArrayList<>();
        ScreenDriver driver = new ScreenDriver(NebsConfigLib.screenBuilder("Colours")
                .addColorPicker("Color", () -> 0xFF0000, color::add).allowHexInput()
                .addColorPickerWithAlpha("Tint", () -> 0x80FFFFFF, tint::add));
        // Without alpha the hex has six digits; with alpha it has eight, alpha first.
        assertTrue(driver.texts.containsAll(List.of("#FF0000", "#80FFFFFF")));

        assertTrue(driver.click(570, 90));
        assertEquals(1, openPanels(driver));
        assertTrue(driver.click(431, 187));
        assertTrue(driver.drag(520, 100));
        driver.release(520, 100);
        driver.click(525, 134);
        // The hex box at (457, 194); a click at its left puts the caret before the digits.
        assertTrue(driver.click(460, 200));
        driver.key(END);
        for (int i = 0; i < 6; i++) driver.key(BACKSPACE);
        driver.type("00ff00");
        driver.key(ENTER);
        // One value per reported step, in the order of the clicks, drag and typing above.
        assertEquals(List.of(0x000000, 0xFF0000, 0x06FF00, 0x00FF00, 0x00FF00), color);

        // Opening the second closes the first.
        assertTrue(driver.click(570, 120));
        assertEquals(1, openPanels(driver));
        // The click on the second panel gives opaque white, 0xFFFFFFFF.
        assertTrue(driver.click(532, 230));
        assertEquals(List.of(0xFFFFFFFF), tint);

        // A click away from the panel closes it.
        driver.click(300, 300);
        assertEquals(0, openPanels(driver));
    }

    @Test
    void hexEntryTakesSixOrEightDigitsAndPastedPrefixes() {
        List<Integer> got = new ArrayList<>();
        ScreenDriver driver = new ScreenDriver(NebsConfigLib.screenBuilder("Hex")
                .addColorPickerWithAlpha("Tint", () -> 0x80FFFFFF, got::add).allowHexInput());
        driver.click(570, 90);
        driver.frame();
        // With alpha the hex box sits below the alpha bar, at y 212.
        assertTrue(driver.click(460, 218));
        // The "#" and "0x" prefixes and a leading space are accepted; six digits keep the current
        // alpha, so " 0xabcdef" after 0x11223344 gives 0x11ABCDEF.
        Minecraft.getInstance().keyboardHandler.setClipboard("#11223344");
        driver.key('v', CTRL);
        Minecraft.getInstance().keyboardHandler.setClipboard(" 0xabcdef");
        driver.key('v', CTRL);

        // Escape ends the edit, not the screen; typing then goes nowhere.
        assertTrue(driver.key(ESCAPE));
        assertSame(driver.screen, Minecraft.getInstance().screen);
        // These characters reach no field, so nothing is reported for them.
        driver.type("12");

        driver.click(460, 218);
        driver.key(END);
        for (int i = 0; i < 8; i++) driver.key(BACKSPACE);
        // Partway through, six zeros give 0x11000000 with the old alpha kept; all eight digits
        // then set alpha too, giving 0x00000080.
        driver.type("00000080");
        // Copy puts the hex with its "#" on the clipboard.
        driver.key('c', CTRL);
        assertEquals(List.of(0x11223344, 0x11ABCDEF, 0x11000000, 0x00000080), got);
        assertEquals("#00000080", Minecraft.getInstance().keyboardHandler.getClipboard());
    }

    @Test
    void panelNearTheBottomIsShiftedUpIntoTheView() {
        List<Integer> got = new ArrayList<>();
        ConfigScreenBuilder builder = NebsConfigLib.screenBuilder("Low");
        for (int i = 0; i < 8; i++) builder.addToggle("T" + i, () -> true, v -> {});
        // Eight toggles push the picker's row near the bottom of the view.
        ScreenDriver driver = new ScreenDriver(builder.addColorPicker("Color", () -> 0x000000, got::add));

        // The row is at y 368, so the 112 px panel would end at 504; it is moved up to end at 410.
        assertTrue(driver.click(570, 375));
        driver.frame();
        // Against the moved panel this click is on the square and gives white; the unmoved square
        // would be elsewhere.
        assertTrue(driver.click(431, 302));
        assertEquals(List.of(0xFFFFFF), got);
    }
}
