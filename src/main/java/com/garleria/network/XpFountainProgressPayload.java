/*
 * Defines the chroma:xp_fountain_progress packet, which reports stored and required levels
 * together with a state code. The three ints travel as VarInts in declaration order.
 */
package com.garleria.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record XpFountainProgressPayload(int storedLevels, int requiredLevels, int state)
        implements CustomPacketPayload {

    /**
     * State codes run from 0 to 2. The record does not check that state is one of them, or that
     * storedLevels is at most requiredLevels.
     */
    public static final int STATE_PROGRESS = 0;
    public static final int STATE_NO_LEVELS = 1;
    public static final int STATE_COMPLETE = 2;

    public static final Type<XpFountainProgressPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("chroma", "xp_fountain_progress"));

    /**
     * For example, 12 stored, 30 required and STATE_PROGRESS encode as three one-byte VarInts in
     * the order 12, 30, 0.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, XpFountainProgressPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, XpFountainProgressPayload::storedLevels,
                    ByteBufCodecs.VAR_INT, XpFountainProgressPayload::requiredLevels,
                    ByteBufCodecs.VAR_INT, XpFountainProgressPayload::state,
                    XpFountainProgressPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
