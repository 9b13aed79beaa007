// Stand-in for the host: a key pressed on a screen (GLFW key code).
package net.minecraft.client.input;

/**
 * Only the key code is kept here; the game's event also carries scancode and modifiers.
 */
public record KeyEvent(int key) {
}
