// Stand-in for the host: the client's sound player. Nothing is heard; it keeps the sounds it was
// asked to play, in order, and whether sounds are paused.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();
    private boolean paused;

    public void play(SoundInstance sound) {
        played.add(sound);
    }

    // Every sound played so far, in order.
    public List<SoundInstance> played() {
        return played;
    }

    // Stops every playing sound (none is heard here).
    public void stop() {
    }

    /**
     * Ignores sources; the game keeps those sources playing.
     */
    public void pauseAllExcept(SoundSource... sources) {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
