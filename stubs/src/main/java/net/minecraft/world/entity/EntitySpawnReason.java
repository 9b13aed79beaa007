// Stand-in for the host: why an entity was spawned.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    /**
     * Only some of the game's reasons are listed.
     */
    CHUNK_GENERATION,
    BREEDING,
    MOB_SUMMONED,
    TRIGGERED,
    CONVERSION,
    COMMAND,
    SPAWN_ITEM_USE
}
