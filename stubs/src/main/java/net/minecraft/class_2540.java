// Stand-in for Minecraft 1.21.1's FriendlyByteBuf (Mojang name), written from this mod's calls: a Netty
// ByteBuf with the game's read/write helpers. It holds the ByteBuf rather than extending it; the plain
// ByteBuf members the mod calls (readInt, readLong, readBoolean, isReadable) pass straight through.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_2540 {
    private final ByteBuf source;

    public class_2540(ByteBuf source) { this.source = source; }

    public int readInt() { return source.readInt(); }
    public long readLong() { return source.readLong(); }
    public boolean readBoolean() { return source.readBoolean(); }
    public boolean isReadable() { return source.isReadable(); }

    /** writeInt */
    public class_2540 method_53002(int v) { source.writeInt(v); return this; }

    /** writeLong */
    public class_2540 method_52974(long v) { source.writeLong(v); return this; }

    /** writeBoolean */
    public class_2540 method_52964(boolean v) { source.writeBoolean(v); return this; }

    /** writeVarInt: 7 bits a byte, high bit set while more follow. */
    public class_2540 method_10804(int v) {
        while ((v & ~0x7F) != 0) { source.writeByte(v & 0x7F | 0x80); v >>>= 7; }
        source.writeByte(v);
        return this;
    }

    /** readVarInt */
    public int method_10816() {
        int v = 0, shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            b = source.readByte();
            v |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }

    /** writeVarLong */
    public class_2540 method_10791(long v) {
        while ((v & ~0x7FL) != 0) { source.writeByte((int) (v & 0x7F) | 0x80); v >>>= 7; }
        source.writeByte((int) v);
        return this;
    }

    /** readVarLong */
    public long method_10792() {
        long v = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 70) throw new RuntimeException("VarLong too big");
            b = source.readByte();
            v |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }

    /** writeUtf: UTF-8 length as a VarInt, then the bytes. */
    public class_2540 method_10814(String s) {
        // No length limit is checked here; the game refuses strings longer than 32767 characters.
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** readUtf */
    public String method_19772() {
        // The length read is trusted as it stands; the game throws when it passes the maximum
        // allowed for the string.
        byte[] bytes = new byte[method_10816()];
        source.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** writeUUID */
    public class_2540 method_10797(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUUID */
    public UUID method_10790() { return new UUID(source.readLong(), source.readLong()); }
}
