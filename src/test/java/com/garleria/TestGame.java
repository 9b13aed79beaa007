package com.garleria;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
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
        // Wraps Launcher's checked exception in an unchecked one, so tests need not declare it.
        try {
            Launcher.start();
        } catch (Exception e) {
            throw new IllegalStateException("The mod did not start", e);
        }
    }

    public static ServerLevel overworld() {
        // Starts the mod first, so a test may begin with this call alone. Each call makes a new
        // server.
        start();
        return new ServerLevel(new MinecraftServer(), Level.OVERWORLD);
    }

    public static ServerPlayer player(ServerLevel level) {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, "Tester");
        // The player is added to the server's player list and to the level, so lookups through
        // either find it.
        level.getServer().getPlayerList().addPlayer(player);
        level.addFreshEntity(player);
        return player;
    }

    /** Every file under data/{folder}, by its path below the folder without ".json", as the host reads it. */
    public static Map<String, JsonObject> dataFiles(String folder) {
        try {
            // Path.of on the resource URI needs the folder on disk, not inside a jar.
            Path root = Path.of(TestGame.class.getResource("/data/" + folder).toURI());
            // A TreeMap keeps the keys sorted by path.
            Map<String, JsonObject> files = new TreeMap<>();
            try (Stream<Path> walk = Files.walk(root)) {
                for (Path file : walk.filter(f -> f.toString().endsWith(".json")).toList()) {
                    // Separators become '/'; replace drops every ".json" in the path, so
                    // "a/b.json" gives "a/b".
                    String path = root.relativize(file).toString().replace(File.separatorChar, '/').replace(".json", "");
                    files.put(path, JsonParser.parseString(Files.readString(file)).getAsJsonObject());
                }
            }
            return files;
        } catch (Exception e) {
            // Any failure, a missing folder included, fails the test with the folder's name.
            throw new AssertionError("data/" + folder, e);
        }
    }

    /** How many of the item the player carries, over every inventory slot. */
    public static int count(ServerPlayer player, Item item) {
        int count = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack held = player.getInventory().getItem(slot);
            // Matching stacks are summed over every slot, so 3 in one slot and 2 in another count
            // as 5.
            count += held.is(item) ? held.getCount() : 0;
        }
        return count;
    }
}
