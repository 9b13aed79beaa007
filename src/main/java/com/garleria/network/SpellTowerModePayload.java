/*
 * Defines the chroma:spell_tower_mode packet, which pairs an entity id with a mode id, both sent
 * as VarInts.
 */
package com.garleria.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SpellTowerModePayload(int entityId, int modeId) implements CustomPacketPayload {

    public static final Type<SpellTowerModePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("chroma", "spell_tower_mode"));

    /**
     * Fields are written entityId first, then modeId, and read back in that order. Since both are
     * plain VarInts, swapping the two pairs would silently exchange the values on the receiving
     * side.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpellTowerModePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, SpellTowerModePayload::entityId,
                    ByteBufCodecs.VAR_INT, SpellTowerModePayload::modeId,
                    SpellTowerModePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
