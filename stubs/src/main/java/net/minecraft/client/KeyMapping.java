// Stand-in for the host: a named key binding; whether it is held is set by hand here.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int defaultKey;
    private boolean down;

    public KeyMapping(String name, int defaultKey) {
        this.name = name;
        this.defaultKey = defaultKey;
    }

    /**
     * Nothing here sets down, so this is always false, unlike the game, which follows the key.
     */
    public boolean isDown() {
        return down;
    }
}
