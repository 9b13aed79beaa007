/*
 * Defines the chroma:sky_seed packet, which sends one 64-bit seed value.
 */
package com.garleria.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SkySeedPayload(long seed) implements CustomPacketPayload {

    public static final Type<SkySeedPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("chroma", "sky_seed"));

    /**
     * VAR_LONG spends one to ten bytes depending on magnitude: small positive seeds stay short,
     * and any negative seed uses all ten.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SkySeedPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_LONG, SkySeedPayload::seed, SkySeedPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
