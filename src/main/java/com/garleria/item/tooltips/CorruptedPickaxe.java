package com.garleria.item.tooltips;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;

/**
 * Plain corrupted pickaxe; damage, speed, durability and mining tier all come from the material
 * through Properties.pickaxe, so the class adds no behaviour of its own.
 */
public class CorruptedPickaxe extends Item {
    /**
     * Properties.pickaxe also sets the mineable-block rule from the material's tier, so no mining
     * logic is needed here.
     */
    public CorruptedPickaxe(ToolMaterial material, float attackDamage, float attackSpeed, Properties settings) {
        super(settings.pickaxe(material, attackDamage, attackSpeed));
    }
}
