// Stand-in for the host: an armour trim material, defined as data.
package net.minecraft.world.item.equipment.trim;

public class TrimMaterial {
}
