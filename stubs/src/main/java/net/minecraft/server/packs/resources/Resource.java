// Stand-in for the host: one resource file found by a resource manager.
package net.minecraft.server.packs.resources;

public class Resource {
}
