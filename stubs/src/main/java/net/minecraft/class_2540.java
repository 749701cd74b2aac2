// Stand-in for Minecraft's PacketByteBuf (intermediary class_2540): a growable byte buffer with var-ints, strings and booleans.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte array with its own read and write indexes takes the place of the Netty buffer
 * the game wraps, and it doubles in size whenever it is full.
 */
public class class_2540 {
    private byte[] data = new byte[64];
    private int writeIndex;
    private int readIndex;

    public int readableBytes() {
        return writeIndex - readIndex;
    }

    private void writeByte(int b) {
        if (writeIndex == data.length) {
            data = Arrays.copyOf(data, data.length * 2);
        }
        data[writeIndex++] = (byte) b;
    }

    private byte readByte() {
        if (readIndex >= writeIndex) {
            throw new IndexOutOfBoundsException("read past the end of the buffer");
        }
        return data[readIndex++];
    }

    /** writeVarInt */
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** readVarInt */
    public int method_10816() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    /** writeString: var-int byte length, then UTF-8 */
    public class_2540 method_10814(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        for (byte b : bytes) {
            writeByte(b);
        }
        return this;
    }

    /** readString, refusing strings longer than maxLength characters */
    public String method_10800(int maxLength) {
        int length = method_10816();
        // A string that is too long or cut short throws IllegalStateException here, where the
        // game's buffer throws Netty's DecoderException.
        if (length > maxLength * 3 || length > readableBytes()) {
            throw new IllegalStateException("string of " + length + " bytes is too long or cut");
        }
        String value = new String(data, readIndex, length, StandardCharsets.UTF_8);
        readIndex += length;
        if (value.length() > maxLength) {
            throw new IllegalStateException("string of " + value.length() + " characters, at most " + maxLength);
        }
        return value;
    }

    /** writeBoolean */
    public class_2540 method_52964(boolean value) {
        writeByte(value ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }
}
