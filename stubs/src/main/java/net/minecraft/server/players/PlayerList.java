// Stand-in for the host: the players on a server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    // What broadcastSystemMessage was given, in order.
    private final List<Component> systemMessages = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    // The first player to join is the one this process's client plays as, so its sends come from it.
    public void addPlayer(ServerPlayer player) {
        if (players.isEmpty()) {
            ClientPlayNetworking.connect(player.connection);
        }
        players.add(player);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Ignores overlay and sends nothing, unlike Minecraft, which sends the message to every
     * player.
     */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        systemMessages.add(message);
    }

    public List<Component> getSystemMessages() {
        return systemMessages;
    }
}
