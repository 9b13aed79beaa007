/*
 * Defines the chroma:origin_travel packet, carrying a single tick count encoded as a VarInt.
 */
package com.garleria.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OriginTravelPayload(int ticks) implements CustomPacketPayload {

    public static final Type<OriginTravelPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("chroma", "origin_travel"));

    /**
     * A VarInt takes one byte for 0 to 127 and up to five bytes beyond that; any negative tick
     * count takes the full five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OriginTravelPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, OriginTravelPayload::ticks, OriginTravelPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
