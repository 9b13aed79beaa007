// Stand-in for the host: a shovel; its stats come from the material.
package net.minecraft.world.item;

/**
 * Unlike Minecraft, never makes paths.
 */
public class ShovelItem extends Item {
    public ShovelItem(ToolMaterial material, float attackDamage, float attackSpeed, Properties properties) {
        super(properties.shovel(material, attackDamage, attackSpeed));
    }
}
