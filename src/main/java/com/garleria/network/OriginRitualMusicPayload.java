/*
 * Defines the chroma:origin_ritual_music packet, which carries one integer action code encoded as
 * a single VarInt.
 */
package com.garleria.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OriginRitualMusicPayload(int action) implements CustomPacketPayload {

    /**
     * Action codes run from 1 to 5. Neither the record nor the codec checks that a received action
     * is one of them.
     */
    public static final int START_RUNE = 1;
    public static final int START_FINAL_RUNE = 2;
    public static final int END_RUNE_FLIGHT = 3;
    public static final int END_RITUAL = 4;
    public static final int CLEAR = 5;

    public static final Type<OriginRitualMusicPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("chroma", "origin_ritual_music"));

    /**
     * The composite pairs the VarInt codec with the action accessor and the canonical constructor,
     * so END_RUNE_FLIGHT (3) goes over the wire as a single byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OriginRitualMusicPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, OriginRitualMusicPayload::action,
                    OriginRitualMusicPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
