/*
 * Defines the empty chroma:tri_staff_use_released packet. Like the other field-less payloads, its
 * meaning comes solely from its type identifier.
 */
package com.garleria.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TriStaffUseReleasedPayload() implements CustomPacketPayload {

    public static final Type<TriStaffUseReleasedPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("chroma", "tri_staff_use_released"));

    /**
     * Encode leaves the buffer unchanged and decode returns a new instance without reading
     * anything. If a field is ever added, both methods must change together, or the bytes after it
     * will be misread.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TriStaffUseReleasedPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public TriStaffUseReleasedPayload decode(RegistryFriendlyByteBuf buf) {
                    return new TriStaffUseReleasedPayload();
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, TriStaffUseReleasedPayload payload) {}
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
