/*
 * Returns whatever screen the given factory builds from the parent screen; the class holds no
 * state and cannot be instantiated.
 */
package net.prilelor.nebsconfiglib.integration;

import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;

public final class ModMenuIntegration {
    private ModMenuIntegration() {}
    
    public static Screen createScreen(Screen parent, Function<Screen, Screen> screenFactory) {
        return screenFactory.apply(parent);
    }
}
