// Stand-in for the host: codecs for plain numbers.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    /**
     * This stub types VAR_INT on FriendlyByteBuf, while Minecraft's works on any ByteBuf.
     */
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(FriendlyByteBuf buf) {
            return buf.readVarInt();
        }

        @Override
        public void encode(FriendlyByteBuf buf, Integer value) {
            buf.writeVarInt(value);
        }
    };

    public static final StreamCodec<FriendlyByteBuf, Long> VAR_LONG = new StreamCodec<>() {
        @Override
        public Long decode(FriendlyByteBuf buf) {
            return buf.readVarLong();
        }

        @Override
        public void encode(FriendlyByteBuf buf, Long value) {
            buf.writeVarLong(value);
        }
    };

    private ByteBufCodecs() {
    }
}
