// Stand-in for the host: an explosion going off.
package net.minecraft.world.level;

public interface Explosion {
}
