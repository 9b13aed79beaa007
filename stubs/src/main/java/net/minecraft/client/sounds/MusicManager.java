// Stand-in for the host: picks and plays background music (none plays here).
package net.minecraft.client.sounds;

public class MusicManager {
    private int stops;

    public void stopPlaying() {
        stops++;
    }

    // How many times the music was stopped.
    public int stops() {
        return stops;
    }
}
