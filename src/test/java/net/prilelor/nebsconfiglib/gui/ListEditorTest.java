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
import net.prilelor.nebsconfiglib.gui.widget.SuggestionProvider;

/**
 * The editor's input box is at y 96 (x 263..563) with "+" at x 567; suggestions open at y 115,
 * 16 px a row; list rows start at y 119, 16 px each, with their "x" at x 565.
 */
class ListEditorTest {

    /**
     * Every list the setter receives, in order; last() is the newest.
     */
    private final List<List<String>> got = new ArrayList<>();

    private ScreenDriver show(List<String> items) {
        return new ScreenDriver(NebsConfigLib.screenBuilder("Lists")
                .addListEditor("Blocks", () -> items, got::add, SuggestionProvider.blocks(), 120));
    }

    private List<String> last() {
        return got.get(got.size() - 1);
    }

    @Test
    void listEditorAddsAndRemovesItemsWithSuggestions() {
        ScreenDriver driver = show(List.of("minecraft:stone"));
        assertTrue(driver.click(300, 100));
        driver.type("diam");
        // Down then Up comes back to the first suggestion; Tab takes it and Enter adds it.
        driver.key(DOWN);
        driver.key(UP);
        driver.key(TAB);
        driver.key(ENTER);
        assertEquals(List.of("minecraft:stone", "minecraft:diamond_ore"), last());

        driver.type("dirt");
        // A click on the first suggestion fills the box, "+" adds it, and the top row's "x"
        // removes the stone.
        assertTrue(driver.click(300, 120));
        assertTrue(driver.click(575, 105));
        assertTrue(driver.click(572, 127));
        assertEquals(List.of("minecraft:diamond_ore", "minecraft:dirt"), last());

        driver.click(300, 100);
        // The pasted line break does not become part of the item.
        Minecraft.getInstance().keyboardHandler.setClipboard("minecraft:oak_log\n");
        driver.key('v', CTRL);
        driver.key(ENTER);
        // Items that are not suggestions are still added.
        driver.type("zz");
        driver.key(ENTER);
        driver.type("yy");
        driver.key(ENTER);
        // Five items in four rows: one notch down, and the top row's "x" removes the second item.
        assertTrue(driver.scroll(300, 150, -1));
        driver.click(572, 127);
        assertEquals(List.of("minecraft:diamond_ore", "minecraft:oak_log", "zz", "yy"), last());
    }

    @Test
    void blankAndDuplicateItemsAreRefused() {
        ScreenDriver driver = show(List.of("zz"));
        driver.click(300, 100);
        // Spaces alone are refused; "zz" typed before them makes "zz   ", refused as a duplicate
        // of "zz".
        driver.type("   ");
        driver.key(ENTER);
        driver.key(HOME);
        driver.type("zz");
        driver.key(ENTER);
        driver.click(575, 105);
        // No list is reported at all, neither by Enter nor by "+".
        assertEquals(List.of(), got);
    }

    @Test
    void escapeClosesTheSuggestionsAndKeepsTheText() {
        ScreenDriver driver = show(List.of());
        driver.click(300, 100);
        driver.type("dia");
        assertTrue(driver.key(ESCAPE));
        assertSame(driver.screen, Minecraft.getInstance().screen);
        // With the suggestions closed, Enter adds what was typed.
        driver.key(ENTER);
        assertEquals(List.of(List.of("dia")), got);
    }
}
