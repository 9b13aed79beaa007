// Stand-in for the host: a mace.
package net.minecraft.world.item;

/**
 * No smash attack here, unlike Minecraft's mace.
 */
public class MaceItem extends Item {
    public MaceItem(Properties properties) {
        super(properties);
    }
}
