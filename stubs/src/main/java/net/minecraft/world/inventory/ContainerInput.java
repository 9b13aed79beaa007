// Stand-in for the host: the kind of click a player makes on a menu slot.
package net.minecraft.world.inventory;

public enum ContainerInput {
}
