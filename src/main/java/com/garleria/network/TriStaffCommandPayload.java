/*
 * Defines the empty chroma:tri_staff_command packet. With no fields, receiving the packet is the
 * entire message.
 */
package com.garleria.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TriStaffCommandPayload() implements CustomPacketPayload {

    public static final Type<TriStaffCommandPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("chroma", "tri_staff_command"));

    /**
     * There is nothing to compose, so this anonymous codec writes nothing on encode and returns a
     * new empty record on decode. The body is therefore zero bytes, and only the type identifier
     * distinguishes this packet.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TriStaffCommandPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public TriStaffCommandPayload decode(RegistryFriendlyByteBuf buf) {
                    return new TriStaffCommandPayload();
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, TriStaffCommandPayload payload) {}
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
