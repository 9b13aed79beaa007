// Stand-in for the host: a kind of potion.
package net.minecraft.world.item.alchemy;

public class Potion {
}
