// Stand-in for Minecraft's PacketByteBuf: a growable byte buffer with var-ints and UUIDs.
package net.minecraft;

import java.util.Arrays;
import java.util.UUID;

public class class_2540 {
    private byte[] bytes = new byte[16];
    private int writerIndex;
    private int readerIndex;

    public class_2540 method_10804(int value) {
        // Seven bits a byte, low group first; the high bit says another byte follows.
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            int b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    public class_2540 method_10797(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public UUID method_10790() {
        return new UUID(readLong(), readLong());
    }

    private void writeLong(long value) {
        for (int i = 7; i >= 0; i--) {
            writeByte((int) (value >>> (i * 8)));
        }
    }

    private long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (readByte() & 0xFF);
        }
        return value;
    }

    private void writeByte(int value) {
        if (writerIndex == bytes.length) {
            bytes = Arrays.copyOf(bytes, bytes.length * 2);
        }
        bytes[writerIndex++] = (byte) value;
    }

    private int readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex " + readerIndex + " exceeds writerIndex " + writerIndex);
        }
        return bytes[readerIndex++];
    }
}
