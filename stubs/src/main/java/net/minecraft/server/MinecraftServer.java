// Stand-in for the host: the game server, keeping its levels, players and advancements.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Path worldPath;

    public MinecraftServer() {
        this(Path.of("world"));
    }

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    // Every resource of the world lives in its one folder here.
    public Path getWorldPath(LevelResource resource) {
        return worldPath;
    }

    // There is no separate server thread: the task runs at once.
    public void execute(Runnable task) {
        task.run();
    }
}
