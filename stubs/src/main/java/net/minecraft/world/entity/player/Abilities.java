// Stand-in for the host: what a player is allowed to do (game mode flags).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
    // False in adventure mode, where blocks may not be placed or broken.
    public boolean mayBuild = true;
}
