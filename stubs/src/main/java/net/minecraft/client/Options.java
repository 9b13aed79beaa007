// Stand-in for the host: the client's settings and key bindings.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUse = new KeyMapping("key.use", 1);
}
