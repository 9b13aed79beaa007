// Stand-in for the host: a screen element that the narrator can read (nothing is read here).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
