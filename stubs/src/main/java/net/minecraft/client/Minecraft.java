// Stand-in for the host: the game client, one per process.
package net.minecraft.client;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    // There is no separate render thread: the task runs at once.
    public void execute(Runnable task) {
        task.run();
    }
}
