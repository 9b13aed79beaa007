package com.garleria.item.tooltips;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;

/**
 * Plain chromatic sword; damage, speed, durability and mining tier all come from the material
 * through Properties.sword, so the class adds no behaviour of its own.
 */
public class ChromaticSword extends Item {
    /**
     * attackDamage adds to the material's bonus and the player's base damage of 1, and attackSpeed
     * adds to a base of 4.
     */
    public ChromaticSword(ToolMaterial material, float attackDamage, float attackSpeed, Properties settings) {
        super(settings.sword(material, attackDamage, attackSpeed));
    }
}
