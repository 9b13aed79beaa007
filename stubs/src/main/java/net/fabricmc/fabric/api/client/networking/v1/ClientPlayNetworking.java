// Stand-in for Fabric API: the client's payload receivers, and sending payloads to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();
    // The server side of this client's connection, in the same process; null until connected.
    private static ServerGamePacketListenerImpl connection;

    private ClientPlayNetworking() {
    }

    // Returns false when a receiver is already registered for the type.
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    // Makes this client play as the connection's player, so that send reaches the server.
    public static void connect(ServerGamePacketListenerImpl serverConnection) {
        connection = serverConnection;
    }

    public static void send(CustomPacketPayload payload) {
        if (connection == null) {
            throw new IllegalStateException("Cannot send payloads when not in game");
        }
        ServerPlayNetworking.receive(connection, payload);
    }

    // Where a payload from the server arrives: the receiver for its type runs. A payload without
    // a receiver is dropped.
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        if (handler != null) {
            // The handler runs at once on the caller's thread. Fabric API runs it on the client
            // thread.
            handler.receive(payload, new PlayContext(Minecraft.getInstance(), ClientPlayNetworking::send));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();
    }

    private record PlayContext(Minecraft client, PacketSender responseSender) implements Context {
    }
}
