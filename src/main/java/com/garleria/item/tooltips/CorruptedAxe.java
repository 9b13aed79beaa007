package com.garleria.item.tooltips;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ToolMaterial;

/**
 * Plain corrupted axe. It extends the vanilla axe so it strips logs like any axe; the stats come
 * from the material.
 */
public class CorruptedAxe extends AxeItem {
    /**
     * attackSpeed adds to the player's base of 4, so -3.0 gives one swing per second.
     */
    public CorruptedAxe(ToolMaterial material, float attackDamage, float attackSpeed, Properties settings) {
        super(material, attackDamage, attackSpeed, settings);
    }
}
