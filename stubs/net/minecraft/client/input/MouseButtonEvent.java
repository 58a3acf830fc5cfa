// Stand-in for the game's MouseButtonEvent. Button 1 is the primary (left) button, 3 the other
// side, as this project reads them.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
