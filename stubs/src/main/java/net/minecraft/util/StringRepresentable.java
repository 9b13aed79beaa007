// Stand-in for the host: a value that has a name for saving.
package net.minecraft.util;

/**
 * Declares no getSerializedName, unlike Minecraft's interface.
 */
public interface StringRepresentable {
}
