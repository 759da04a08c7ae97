// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf (packet buffer over a Netty ByteBuf), written for Astral Skill Tree.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;

/**
 * Minecraft's class extends Netty's ByteBuf, but this one only wraps a ByteBuf and offers just
 * these methods.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    /** Seven bits per byte, low bits first; the high bit marks that another byte follows. */
    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = source.readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt longer than 5 bytes");
    }

    public void writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalStateException("String too long (" + value.length() + " > " + maxLength + " characters)");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
    }

    public String readUtf(int maxLength) {
        int byteLength = readVarInt();
        if (byteLength < 0 || byteLength > maxLength * 3) {
            throw new IllegalStateException("Encoded string length " + byteLength + " is out of range for " + maxLength + " characters");
        }
        if (byteLength > source.readableBytes()) {
            throw new IllegalStateException("Encoded string length " + byteLength + " exceeds the " + source.readableBytes() + " readable bytes");
        }
        String value = source.readCharSequence(byteLength, StandardCharsets.UTF_8).toString();
        if (value.length() > maxLength) {
            throw new IllegalStateException("String too long (" + value.length() + " > " + maxLength + " characters)");
        }
        return value;
    }

    public void writeBoolean(boolean value) {
        source.writeBoolean(value);
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public void writeFloat(float value) {
        source.writeFloat(value);
    }

    public float readFloat() {
        return source.readFloat();
    }

    public void writeDouble(double value) {
        source.writeDouble(value);
    }

    public double readDouble() {
        return source.readDouble();
    }

    public void writeIdentifier(Identifier id) {
        writeUtf(id.toString(), 32767);
    }

    public Identifier readIdentifier() {
        return Identifier.parse(readUtf(32767));
    }

    /** A boolean marker (false for null), then the tag in NbtIo's format. */
    public void writeNbt(CompoundTag tag) {
        // Here a boolean marks a null tag and the root carries a name; Minecraft writes the END
        // type byte for null and sends other tags as unnamed network NBT.
        writeBoolean(tag != null);
        if (tag != null) {
            try {
                NbtIo.write(tag, new ByteBufOutputStream(source));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public CompoundTag readNbt() {
        if (!readBoolean()) {
            return null;
        }
        try {
            return NbtIo.read(new ByteBufInputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
