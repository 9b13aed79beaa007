// Stand-in for the host: the server side of a player's play connection; keeps what it was sent.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final MinecraftServer server;
    private final List<Packet<?>> sentPackets = new ArrayList<>();
    private final List<net.minecraft.network.protocol.common.custom.CustomPacketPayload> sentPayloads = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void send(Packet<?> packet) {
        sentPackets.add(packet);
    }

    public List<Packet<?>> getSentPackets() {
        return sentPackets;
    }

    // The payloads Fabric's networking sent to this player, in order.
    public List<net.minecraft.network.protocol.common.custom.CustomPacketPayload> getSentPayloads() {
        return sentPayloads;
    }
}
