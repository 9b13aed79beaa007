// Stand-in for the host: the fluid in a block.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid type;

    public FluidState(Fluid type) {
        this.type = type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    // Water and lava are known by their vanilla tags; no other tag data is loaded.
    public boolean is(TagKey<Fluid> tag) {
        String path = tag.location().getPath();
        return type == Fluids.WATER && path.equals("water") || type == Fluids.LAVA && path.equals("lava");
    }
}
