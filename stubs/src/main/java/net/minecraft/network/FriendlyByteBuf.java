// Stand-in for the host: a growable byte buffer that writes and reads variable-length numbers.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private byte[] readable = new byte[0];
    private int readIndex;

    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0L) {
            written.write((int) (value & 0x7FL) | 0x80);
            value >>>= 7;
        }
        written.write((int) value);
        return this;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        return writeVarLong(value & 0xFFFFFFFFL);
    }

    /**
     * Reads on with no length limit, unlike the game, which throws once a VarInt passes 5 bytes or
     * a VarLong passes 10.
     */
    public long readVarLong() {
        long value = 0L;
        int shift = 0;
        byte b;
        do {
            b = nextByte();
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public int readVarInt() {
        return (int) readVarLong();
    }

    private byte nextByte() {
        if (readIndex >= readable.length) {
            readable = written.toByteArray();
        }
        if (readIndex >= readable.length) {
            throw new IndexOutOfBoundsException("No byte left to read at " + readIndex);
        }
        return readable[readIndex++];
    }
}
