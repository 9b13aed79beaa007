package com.garleria;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import standin.Launcher;

/**
 * Starts the mod once per test run, the way the launcher does, and makes a server with an
 * overworld for a test to play in.
 */
public final class TestGame {
    private TestGame() {
    }

    public static void start() {
        try {
            Launcher.start();
        } catch (Exception e) {
            throw new IllegalStateException("The mod did not start", e);
        }
    }

    public static ServerLevel overworld() {
        start();
        return new ServerLevel(new MinecraftServer(), Level.OVERWORLD);
    }

    public static ServerPlayer player(ServerLevel level) {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, "Tester");
        level.getServer().getPlayerList().addPlayer(player);
        level.addFreshEntity(player);
        return player;
    }
}
