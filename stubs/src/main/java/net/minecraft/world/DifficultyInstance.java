// Stand-in for the host: the local difficulty at a place.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        // Ignores times and moon, unlike Minecraft.
        this.effectiveDifficulty = base.getId();
    }

}
