/*
 * Checks the single-line and multi-line text fields through key and character events. Each edit
 * reports the whole text to the setter and triggers a save; Ctrl shortcuts select, cut, copy and
 * paste through the game clipboard; and line breaks are kept only by the multi-line field.
 */
package net.prilelor.nebsconfiglib.gui;

import static net.prilelor.nebsconfiglib.gui.ScreenDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.prilelor.nebsconfiglib.NebsConfigLib;

/** A single-line field with its box at y 98 and a 40 px multi-line one with its box at y 140. */
class TextFieldTest {

    /**
     * Every text value the single-line field reports, in order.
     */
    private final List<String> line = new ArrayList<>();
    private final List<String> notes = new ArrayList<>();
    /**
     * Counts save handler calls, one for each reported change in the first case.
     */
    private int saves;

    private ScreenDriver show(String lineText, String notesText) {
        return new ScreenDriver(NebsConfigLib.screenBuilder("Text")
                .addTextField("Name", () -> lineText, line::add)
                .addMultiLineTextField("Notes", () -> notesText, notes::add, 40)
                .setSaveHandler(() -> saves++));
    }

    private static String last(List<String> values) {
        return values.get(values.size() - 1);
    }

    @Test
    void textFieldsTakeTypingAndEditingKeys() {
        ScreenDriver driver = show("abc", "");
        // Text starts at x 267, 6 px a character: x 275 puts the cursor after "a".
        assertTrue(driver.click(275, 105));
        driver.type("X");
        driver.key(BACKSPACE);
        driver.key(DELETE);
        driver.key(END);
        driver.type("!");
        driver.key(HOME);
        driver.key(RIGHT_KEY);
        driver.type("-");
        driver.key(LEFT_KEY);
        driver.type("<");
        driver.key('a', CTRL);
        driver.key('x', CTRL);
        driver.key('v', CTRL);
        driver.key('v', CTRL);
        assertFalse(driver.key(ENTER));
        // Backspace removes the X and Delete the b; Ctrl+A and Ctrl+X empty the field and put
        // "a<-c!" on the clipboard, so the two pastes give "a<-c!" and then it doubled; Enter is
        // not consumed by a single-line field.
        assertEquals(List.of("aXbc", "abc", "ac", "ac!", "a-c!", "a<-c!", "", "a<-c!", "a<-c!a<-c!"), line);
        // Nine reported changes give nine saves.
        assertEquals(9, saves);

        assertTrue(driver.click(270, 150));
        driver.type("one");
        driver.key(ENTER);
        driver.type("two");
        // Enter inserts a line break in the multi-line field, while the single-line one keeps its
        // last value.
        assertEquals("one\ntwo", last(notes));
        assertEquals("a<-c!a<-c!", last(line));
    }

    @Test
    void selectionCopyAndPasteFollowTheFieldKind() {
        ScreenDriver driver = show("hello world", "abcd\nxy\nlonger");
        driver.click(400, 105);
        // Ctrl+Left moves to the start of "world" and Shift+End selects from there to the end.
        driver.key(LEFT_KEY, CTRL);
        driver.key(END, SHIFT);
        driver.key('c', CTRL);
        assertEquals("world", Minecraft.getInstance().keyboardHandler.getClipboard());

        Minecraft.getInstance().keyboardHandler.setClipboard("big\r\nday");
        driver.key('v', CTRL);
        driver.type("\n");
        // The paste replaces the selection and "\r\n" becomes a single space; the typed "\n" adds
        // nothing.
        assertEquals(List.of("hello ", "hello big day"), line);

        // Line 0 of the notes at y 144; x 285 is after "abc". Up and Down keep the pixel x where the
        // line is long enough; multi-line paste keeps the line breaks.
        driver.click(285, 145);
        driver.key(DOWN);
        driver.key(DOWN);
        driver.type("!");
        driver.key(UP);
        driver.key('v', CTRL);
        // The "!" lands after "lo" on the third line; Up then puts the caret at the end of "xy",
        // and the multi-line paste keeps the raw "\r\n".
        assertEquals(List.of("abcd\nxy\nlo!nger", "abcd\nxybig\r\nday\nlo!nger"), notes);
    }

    @Test
    void aClickOutsideTheFieldTakesItsFocus() {
        ScreenDriver driver = show("", "");
        driver.click(275, 105);
        // A click at y 40, above the fields, takes the focus, so the following typing reaches no
        // field.
        driver.click(300, 40);
        driver.type("lost");
        assertEquals(List.of(), line);
    }
}
