package com.garleria.item.tooltips;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ToolMaterial;

/**
 * Plain chromatic axe. It extends the vanilla axe so it strips logs like any axe; the stats come
 * from the material.
 */
public class ChromaticAxe extends AxeItem {
    /**
     * The attackDamage and attackSpeed values are added on top of the material's base values, as
     * for any vanilla axe.
     */
    public ChromaticAxe(ToolMaterial material, float attackDamage, float attackSpeed, Properties settings) {
        super(material, attackDamage, attackSpeed, settings);
    }
}
