package com.garleria.item.tooltips;

import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ToolMaterial;

/**
 * Plain celestial hoe. It extends the vanilla hoe so it tills soil like any hoe; the stats come
 * from the material.
 */
public class CelestialHoe extends HoeItem {
    /**
     * The attackDamage and attackSpeed values are added on top of the material's base values, as
     * for any vanilla hoe.
     */
    public CelestialHoe(ToolMaterial material, float attackDamage, float attackSpeed, Properties settings) {
        super(material, attackDamage, attackSpeed, settings);
    }
}
