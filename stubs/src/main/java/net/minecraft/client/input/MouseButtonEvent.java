// Stand-in for the host: a mouse button pressed or released at a screen position.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
