// Stand-in for Fabric API: the server's payload receivers, and sending payloads to a player's client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    private ServerPlayNetworking() {
    }

    // Returns false when a receiver is already registered for the type.
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    // The client and server share this process: the payload goes through its codec and straight
    // to the receiver the client registered for its type.
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.getSentPayloads().add(payload);
        ClientPlayNetworking.receive(PayloadTypeRegistry.clientboundPlay().transmit(payload));
    }

    // Where a payload from the client arrives: the receiver for its type runs with the sender's
    // player and server. A payload without a receiver is dropped.
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(ServerGamePacketListenerImpl connection, T payload) {
        T received = PayloadTypeRegistry.serverboundPlay().transmit(payload);
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(received.type().id());
        if (handler != null) {
            ServerPlayer player = connection.getPlayer();
            // The handler runs at once on the caller's thread. Fabric API runs it on the server
            // thread.
            handler.receive(received, new PlayContext(connection.getServer(), player, reply -> send(player, reply)));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        ServerPlayer player();
    }

    private record PlayContext(MinecraftServer server, ServerPlayer player, PacketSender responseSender) implements Context {
    }
}
