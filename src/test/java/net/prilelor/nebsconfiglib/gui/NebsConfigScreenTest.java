/*
 * Drives built config screens through ScreenDriver at 854x480 and checks layout by clicking at
 * computed pixel positions rather than by inspecting widgets. The coordinates in the comments
 * follow from the content area's top and from the row, header and tab heights the cases rely on,
 * so a change to any spacing moves them and shows up as missed clicks. The cases cover categories,
 * saving through a handler or a save callback, eased and clamped wheel scrolling, collapsible and
 * nested tabs, and the arguments handed to custom entries.
 */
package net.prilelor.nebsconfiglib.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.prilelor.nebsconfiglib.NebsConfigLib;
import net.prilelor.nebsconfiglib.core.ConfigHandler;

class NebsConfigScreenTest {

    public static class Flags {
        public boolean enabled = false;
    }

    @Test
    void buildLaysOutOneSectionPerCategory() {
        boolean[] before = {false};
        boolean[] after = {false};
        ScreenDriver driver = new ScreenDriver(NebsConfigLib.screenBuilder("My Mod")
                .addToggle("Before", () -> before[0], v -> before[0] = v)
                .category("Visuals")
                .addToggle("After", () -> after[0], v -> after[0] = v)
                .setBackgroundColor(0xFF000000).setPanelColor(0xFF111111).setPanelBorderColor(0xFF222222)
                .setTitleColor(0xFFFFFFFF).setSectionColor(0xFF00FF00));

        assertInstanceOf(NebsConfigScreen.class, driver.screen);
        assertSame(driver.screen, Minecraft.getInstance().screen);
        // Section headers are drawn with a "» " prefix before the category name.
        assertTrue(driver.texts.containsAll(List.of("My Mod", "» General", "» Visuals")));
        // "Visuals" starts after General's header, one toggle and the 10 px gap: at y 126.
        assertTrue(driver.click(300, 150));
        // Only After flips, showing the click at y 150 hit the Visuals row and not the first
        // toggle.
        assertTrue(after[0]);
        assertFalse(before[0]);
    }

    @Test
    void fromHandlerSavesThroughTheHandler(@TempDir Path dir) throws IOException {
        ConfigHandler<Flags> handler = ConfigHandler.builder(Flags.class).path(dir.resolve("flags.json")).build();
        ScreenDriver driver = new ScreenDriver(ConfigScreenBuilder.fromHandler(handler, "Flags")
                .addToggle("Enabled", () -> handler.get().enabled, v -> handler.get().enabled = v));
        // The toggle click alone changes the file: no Done press is needed when the builder comes
        // from fromHandler.
        driver.click(300, 85);
        assertTrue(Files.readString(handler.getConfigPath()).contains("\"enabled\": true"));
    }

    @Test
    void allowHexInputOnlyFollowsAColorPicker() {
        // Hex input can only follow a colour picker; after a toggle it throws.
        assertThrows(IllegalStateException.class, () -> NebsConfigLib.screenBuilder("Hex")
                .addToggle("Toggle", () -> true, v -> {}).allowHexInput());
    }

    @Test
    void wheelScrollsEasedAndClampedHidingWhatLeavesTheView() {
        boolean[] flags = new boolean[19];
        ConfigScreenBuilder builder = NebsConfigLib.screenBuilder("Long").addTextField("First", () -> "", v -> {});
        for (int i = 0; i < flags.length; i++) {
            int n = i;
            builder.addToggle("T" + i, () -> flags[n], v -> flags[n] = v);
        }
        ScreenDriver driver = new ScreenDriver(builder);
        assertTrue(driver.texts.contains("First"));
        // Below the panel, a click on hidden T9's row (y 446) flips nothing.
        assertFalse(driver.click(300, 460));
        // The click returns false and the flag stays unset, so rows laid out below the panel's
        // view take no clicks.
        assertFalse(flags[9]);

        // T0 starts at y 122; one notch moves it 30 px up, eased over frames.
        assertTrue(driver.scroll(300, 200, -1));
        driver.frame();
        // One frame is not enough for the 30 px move (T0 from 122 to 92), so this click still
        // misses; settle runs 100 frames so the eased offset arrives.
        assertFalse(driver.click(300, 92));
        driver.settle();
        assertTrue(driver.click(300, 92));
        assertTrue(flags[0]);

        // 746 px of content in a 350 px view: the offset stops at 396, where T18 stands at y 374.
        driver.scroll(300, 200, -100);
        // Rows here are 36 px apart, so T18 is laid out at 122 + 18 × 36 = 770; with the offset
        // clamped at 746 − 350 = 396 it stands at 770 − 396 = 374, and First has left the view and
        // is no longer drawn.
        driver.settle();
        assertTrue(driver.click(300, 380));
        assertTrue(flags[18]);
        assertFalse(driver.texts.contains("First"));

        // Scrolling far back clamps at zero; the click at 125 lands on T0 at 122 again and flips
        // flags[0] back to false.
        driver.scroll(300, 200, 100);
        driver.settle();
        driver.click(300, 125);
        assertFalse(flags[0]);
        assertTrue(driver.texts.contains("First"));
    }

    @Test
    void doneAndEscapeSaveAndShowTheParent() {
        Screen parent = NebsConfigLib.screenBuilder("Parent").build();
        int[] saves = {0};
        ConfigScreenBuilder builder = NebsConfigLib.screenBuilder("Child").setParent(parent)
                .setSaveHandler(() -> saves[0]++);

        ScreenDriver driver = new ScreenDriver(builder);
        assertTrue(driver.click(427, 428));
        assertSame(parent, Minecraft.getInstance().screen);
        // The counts pin down how often each path calls the save handler: two after one Done
        // click, and Escape adds one more.
        assertEquals(2, saves[0]);

        driver = new ScreenDriver(builder);
        // Escape is consumed and also leaves the parent showing.
        assertTrue(driver.key(ScreenDriver.ESCAPE));
        assertSame(parent, Minecraft.getInstance().screen);
        assertEquals(3, saves[0]);
    }

    @Test
    void tabOpensOnClickMovesLaterEntriesAndPassesInputToChildren() {
        boolean[] inner = {false};
        boolean[] after = {false};
        List<Object> got = new ArrayList<>();
        ScreenDriver driver = new ScreenDriver(NebsConfigLib.screenBuilder("Tabs")
                .startTab("Advanced")
                .addToggle("Inner", () -> inner[0], v -> inner[0] = v)
                .addSlider("Speed", 0, 10, 1, () -> 0.0, got::add)
                .addTextField("Name", () -> "", got::add)
                .endTab()
                .addToggle("After", () -> after[0], v -> after[0] = v));

        // Collapsed, the tab is a 24 px header and "After" follows at y 110.
        assertTrue(driver.click(300, 115));
        // Collapsed, the click at 115 reaches After at 110 and not the hidden Inner.
        assertTrue(after[0]);
        assertFalse(inner[0]);

        assertTrue(driver.click(300, 90));
        // A frame runs after the header click so the opened layout is drawn before its rows are
        // clicked.
        driver.frame();
        // Open: children from y 112, "After" pushed down to y 234.
        assertTrue(driver.click(300, 115));
        assertTrue(inner[0]);
        // After was set by the first click; at its new row, y 234, this click flips it back off.
        assertTrue(driver.click(300, 240));
        assertFalse(after[0]);

        // The slider's track is at y 164, 304 px wide from x 271; the field's box at y 202.
        assertTrue(driver.click(423, 170));
        // The track spans x 271..575 for 0..10 with step 1: x 423 is 152/304 of the way, giving
        // 5.0, and the drag to 575 gives 10.0; the release reports nothing more.
        assertTrue(driver.drag(575, 170));
        assertTrue(driver.release(575, 170));
        assertTrue(driver.click(280, 205));
        driver.type("ok");
        // Each typed character reports the whole field text, so "ok" arrives as "o" then "ok".
        assertEquals(List.of(5.0, 10.0, "o", "ok"), got);

        // Closed again, the children take nothing.
        assertTrue(driver.click(300, 90));
        driver.frame();
        assertTrue(driver.click(300, 115));
        // After flips back on while Inner keeps the value it had, so the closed tab's toggle got
        // nothing.
        assertTrue(after[0]);
        assertTrue(inner[0]);
    }

    @Test
    void nestedTabOpeningGrowsItsParentAndMovesLaterEntries() {
        boolean[] deep = {false};
        boolean[] after = {false};
        ScreenDriver driver = new ScreenDriver(NebsConfigLib.screenBuilder("Nested")
                .startTab("Outer", true)
                .startTab("Inner")
                .addToggle("Deep", () -> deep[0], v -> deep[0] = v)
                .endTab()
                .endTab()
                .addToggle("After", () -> after[0], v -> after[0] = v));

        // The open outer tab holds the collapsed inner one: 64 px, so "After" is at y 150.
        assertTrue(driver.click(300, 155));
        // Outer starts open and Inner starts collapsed, so the click at 155 reaches After at 150.
        assertTrue(after[0]);

        // Inner's header lies inside the open Outer at y 120.
        assertTrue(driver.click(300, 120));
        driver.frame();
        // The inner tab opens to 70 px, the outer to 110, and "After" moves to y 196.
        assertTrue(driver.click(300, 150));
        assertTrue(deep[0]);
        // Inner grows by 46 px (24 to 70), Outer by the same 46 (64 to 110), and After moves from
        // 150 to 196, where this click flips it back off.
        assertTrue(driver.click(300, 200));
        assertFalse(after[0]);
    }

    @Test
    void collapsedTabFieldLeavesTheWheelToTheScreen() {
        boolean[] rows = new boolean[12];
        ConfigScreenBuilder builder = NebsConfigLib.screenBuilder("Hidden")
                .startTab("Hidden").addMultiLineTextField("Notes", () -> "", v -> {}, 100).endTab();
        for (int i = 0; i < rows.length; i++) {
            int n = i;
            builder.addToggle("R" + i, () -> rows[n], v -> rows[n] = v);
        }
        ScreenDriver driver = new ScreenDriver(builder);

        // The hidden field lies under R0 (y 110) and R1; one notch over R1 moves R1 to y 110.
        assertTrue(driver.scroll(300, 150, -1));
        driver.settle();
        // R1 flips and R0 does not, so the wheel scrolled the screen although the collapsed
        // field's box lay under the pointer.
        assertTrue(driver.click(300, 120));
        assertTrue(rows[1]);
        assertFalse(rows[0]);
    }

    @Test
    void customEntryProviderIsCalledOnLayout() {
        List<Object> calls = new ArrayList<>();
        Runnable save = () -> {};
        ScreenDriver driver = new ScreenDriver(NebsConfigLib.screenBuilder("Custom")
                .addToggle("Toggle", () -> true, v -> {})
                .addCustom((screen, left, top, width, requestRebuild) ->
                        calls.addAll(List.of(screen, left, top, width, requestRebuild)))
                .setSaveHandler(save));
        // The provider is called exactly once, with the screen, left x 263, top 56 and width 320;
        // its last argument is the very Runnable given to setSaveHandler.
        assertEquals(List.of(driver.screen, 263, 56, 320, save), calls);
    }
}
