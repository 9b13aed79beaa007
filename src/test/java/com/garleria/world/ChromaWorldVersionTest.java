/*
 * Checks the version file that is kept in a world folder. There is no file before the first start.
 * Each SERVER_STARTED event writes the running version as last-opened and keeps any created-with
 * value already present. A second test checks compatibility only through the last-opened version:
 * 1.0.0 and the newer or suffixed forms shown pass, while 0.9.9, a two-part version and an absent
 * record fail.
 */
package com.garleria.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import com.garleria.TestGame;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChromaWorldVersionTest {

    @Test
    void eachServerStartStampsTheRunningVersionAndKeepsTheOneTheWorldWasCreatedWith(@TempDir Path world) throws IOException {
        TestGame.start();
        // The temp directory starts empty, so read reports an empty Optional instead of failing.
        assertEquals(Optional.empty(), ChromaWorldVersion.read(world));

        // The event is fired by hand on a server rooted at the temp folder; since no file existed,
        // both fields become the running 1.0.0.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(new MinecraftServer(world));
        assertEquals(Optional.of(new ChromaWorldVersion.WorldVersion("1.0.0", "1.0.0")), ChromaWorldVersion.read(world));

        // Overwrites the file with older key=value lines; the next start keeps created-with at
        // 0.9.0 and replaces last-opened 0.9.5 with 1.0.0.
        Files.writeString(world.resolve(ChromaWorldVersion.FILE_NAME), "created-with=0.9.0\nlast-opened-with=0.9.5\n");
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(new MinecraftServer(world));
        assertEquals(Optional.of(new ChromaWorldVersion.WorldVersion("0.9.0", "1.0.0")), ChromaWorldVersion.read(world));
    }

    @Test
    void worldsLastOpenedWithTheMinimumOrNewerAreCompatible() {
        assertTrue(ChromaWorldVersion.isCompatible(opened("1.0.0")));
        assertTrue(ChromaWorldVersion.isCompatible(opened(" 1.0.0-beta ")));
        assertTrue(ChromaWorldVersion.isCompatible(opened("1.10.0")));
        assertFalse(ChromaWorldVersion.isCompatible(opened("0.9.9")));
        // A two-part version is rejected even though it could read as equal to the minimum.
        assertFalse(ChromaWorldVersion.isCompatible(opened("1.0")));
        assertFalse(ChromaWorldVersion.isCompatible(Optional.empty()));
    }

    /**
     * Created-with is fixed at 1.0.0, so each compatibility case turns only on the last-opened
     * value given here.
     */
    private static Optional<ChromaWorldVersion.WorldVersion> opened(String version) {
        return Optional.of(new ChromaWorldVersion.WorldVersion("1.0.0", version));
    }
}
