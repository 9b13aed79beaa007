// Stand-in for the host: what the world list shows about one saved world.
package net.minecraft.world.level.storage;

public class LevelSummary {
    private final String levelId;

    public LevelSummary(String levelId) {
        this.levelId = levelId;
    }

    public String getLevelId() {
        return levelId;
    }
}
