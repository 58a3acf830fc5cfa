/*
 * Shows a screen made by ModMenuIntegration.createScreen over a mod-list screen, presses Escape,
 * and checks that the client then shows that exact parent again.
 */
package net.prilelor.nebsconfiglib.integration;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.prilelor.nebsconfiglib.NebsConfigLib;

class ModMenuIntegrationTest {

    @Test
    void createdScreenReturnsToTheModList() {
        Screen modList = NebsConfigLib.screenBuilder("Mods").build();
        Screen screen = ModMenuIntegration.createScreen(modList,
                parent -> NebsConfigLib.screenBuilder("My Mod").setParent(parent).build());
        Minecraft.getInstance().setScreenAndShow(screen);
        screen.keyPressed(new KeyEvent(KeyEvent.ESCAPE, 0));
        // assertSame requires the very modList instance, not merely an equal screen.
        assertSame(modList, Minecraft.getInstance().screen);
    }
}
