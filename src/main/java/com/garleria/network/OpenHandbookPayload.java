/*
 * Defines an empty custom packet identified as chroma:open_handbook, so the packet arriving is the
 * whole message. The hand-written codec writes no bytes and builds a fresh instance when read.
 */
package com.garleria.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenHandbookPayload() implements CustomPacketPayload {

    public static final Type<OpenHandbookPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("chroma", "open_handbook"));

    /**
     * The buffer is left untouched both ways, so the body is zero bytes. Any field added to the
     * record has to be written in encode and read back in decode, in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenHandbookPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public OpenHandbookPayload decode(RegistryFriendlyByteBuf buf) {
                    return new OpenHandbookPayload();
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, OpenHandbookPayload payload) {}
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
