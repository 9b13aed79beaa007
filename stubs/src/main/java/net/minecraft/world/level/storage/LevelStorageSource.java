// Stand-in for the host: the folder holding the saved worlds.
package net.minecraft.world.level.storage;

import java.nio.file.Path;

public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) {
        this.baseDir = baseDir;
    }

    public Path getLevelPath(String levelId) {
        return baseDir.resolve(levelId);
    }

    /**
     * Takes no lock on the world folder here, and closing frees nothing, unlike the host's access.
     */
    public LevelStorageAccess createAccess(String levelId) throws java.io.IOException {
        return new LevelStorageAccess(levelId);
    }

    public class LevelStorageAccess implements AutoCloseable {
        private final String levelId;

        public LevelStorageAccess(String levelId) {
            this.levelId = levelId;
        }

        public void safeClose() {
        }

        @Override
        public void close() {
        }
    }
}
