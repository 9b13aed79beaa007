/*
 * Defines the chroma:sky_transition packet, carrying one integer direction encoded as a VarInt.
 */
package com.garleria.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SkyTransitionPayload(int direction) implements CustomPacketPayload {

    public static final Type<SkyTransitionPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("chroma", "sky_transition"));

    /**
     * No range is enforced on direction, so any int value round-trips unchanged, negatives
     * included.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SkyTransitionPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, SkyTransitionPayload::direction, SkyTransitionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
