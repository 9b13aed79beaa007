// Stand-in for the host: the vertical extent of a world.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    default int getMinY() {
        return -64;
    }

    default int getHeight() {
        return 384;
    }

    default int getMaxY() {
        return getMinY() + getHeight() - 1;
    }
}
