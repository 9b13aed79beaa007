// Stand-in for the host: a mob's path finding, without any search.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

// createPath gives null (no search); nothing walks, so a path given to moveTo stays until stop().
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;
    protected boolean canFloat;
    protected float requiredPathLength = 16.0F;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public Path createPath(BlockPos target, int reachRange) {
        return null;
    }

    public Path createPath(Entity target, int reachRange) {
        return null;
    }

    public Path createPath(double x, double y, double z, int reachRange) {
        return null;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        return moveTo(createPath(x, y, z, 1), speedModifier);
    }

    public boolean moveTo(Entity target, double speedModifier) {
        return moveTo(createPath(target, 1), speedModifier);
    }

    public boolean moveTo(Path path, double speedModifier) {
        if (path == null) {
            this.path = null;
            return false;
        }
        this.path = path;
        this.speedModifier = speedModifier;
        return true;
    }

    /**
     * Done only when no path is set; Minecraft also counts a path whose nodes have all been walked
     * as done.
     */
    public boolean isDone() {
        return path == null;
    }

    public void stop() {
        path = null;
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    public void setRequiredPathLength(float requiredPathLength) {
        this.requiredPathLength = requiredPathLength;
    }
}
