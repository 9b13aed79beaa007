// Stand-in for the host: a hoe; its stats come from the material.
package net.minecraft.world.item;

/**
 * Unlike Minecraft, never tills soil.
 */
public class HoeItem extends Item {
    public HoeItem(ToolMaterial material, float attackDamage, float attackSpeed, Properties properties) {
        super(properties.hoe(material, attackDamage, attackSpeed));
    }
}
