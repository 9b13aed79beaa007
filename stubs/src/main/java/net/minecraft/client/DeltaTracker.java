// Stand-in for the host: how far the current frame is between two game ticks.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    // A frame that sits exactly on a tick.
    DeltaTracker ZERO = runsNormally -> 0.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
