// Stand-in for Fabric API: which block an axe strips each log into.
package net.fabricmc.fabric.api.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;

public final class StrippableBlockRegistry {
    private static final Map<Block, Block> STRIPPED = new LinkedHashMap<>();

    private StrippableBlockRegistry() {
    }

    /**
     * Fabric API throws unless both blocks have an axis property; this stub checks nothing.
     */
    public static void register(Block input, Block stripped) {
        STRIPPED.put(input, stripped);
    }
}
