// Stand-in for the host: the vanilla blocks the mod names, registered under their ids.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");

    private Blocks() {
    }

    private static Block register(String id) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(id), new Block(BlockBehaviour.Properties.of()));
    }
}
