// Stand-in for the host: a loot table, defined as data.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
