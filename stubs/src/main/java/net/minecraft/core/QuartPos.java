// Stand-in for the host: quarter positions, one per 4 blocks (biomes are stored per quarter).
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {
    }

    public static int toBlock(int quart) {
        return quart << 2;
    }
}
