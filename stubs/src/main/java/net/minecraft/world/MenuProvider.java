// Stand-in for the host: something that can open a menu for a player.
package net.minecraft.world;

import net.minecraft.world.inventory.MenuConstructor;

/**
 * Lacks getDisplayName, unlike Minecraft's MenuProvider.
 */
public interface MenuProvider extends MenuConstructor {
}
