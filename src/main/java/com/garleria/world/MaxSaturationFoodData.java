/*
 * Declares a single hook that links a player to the food data it belongs to.
 */
package com.garleria.world;

import net.minecraft.world.entity.player.Player;

public interface MaxSaturationFoodData {
    void chroma$setOwner(Player owner);
}
