// Stand-in for the host: the built-in registries, each a plain map of ids to entries.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, "air");
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, "air");
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(Registries.ENTITY_TYPE, null);

    private BuiltInRegistries() {
    }
}
