package com.garleria.item.tooltips;

import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.ToolMaterial;

/**
 * Plain celestial shovel. It extends the vanilla shovel so it flattens paths like any shovel; the
 * stats come from the material.
 */
public class CelestialShovel extends ShovelItem {
    /**
     * attackSpeed adds to the player's base of 4, so -3.0 gives one swing per second.
     */
    public CelestialShovel(ToolMaterial material, float attackDamage, float attackSpeed, Properties settings) {
        super(material, attackDamage, attackSpeed, settings);
    }
}
