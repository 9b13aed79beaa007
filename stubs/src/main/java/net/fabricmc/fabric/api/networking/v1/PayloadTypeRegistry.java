// Stand-in for Fabric API: the payload types of each direction, with the codec of each.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry<B extends FriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND_PLAY = new PayloadTypeRegistry<>(RegistryFriendlyByteBuf::new);
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND_PLAY = new PayloadTypeRegistry<>(RegistryFriendlyByteBuf::new);

    private final Supplier<B> buffers;
    private final Map<Identifier, StreamCodec<? super B, ?>> codecs = new LinkedHashMap<>();

    private PayloadTypeRegistry(Supplier<B> buffers) {
        this.buffers = buffers;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND_PLAY;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (codecs.containsKey(type.id())) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is already registered");
        }
        codecs.put(type.id(), codec);
    }

    public boolean contains(CustomPacketPayload.Type<?> type) {
        return codecs.containsKey(type.id());
    }

    // What crossing the connection does to a payload: written with its codec, then read back.
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> T transmit(T payload) {
        Identifier id = payload.type().id();
        StreamCodec<? super B, T> codec = (StreamCodec<? super B, T>) codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + id + " is not registered");
        }
        // Each call writes into a fresh buffer, so decoding sees only what this payload's codec
        // wrote; a field the codec skips is lost.
        B buf = buffers.get();
        codec.encode(buf, payload);
        return codec.decode(buf);
    }
}
