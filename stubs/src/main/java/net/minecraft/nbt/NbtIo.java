// Stand-in for Minecraft's net.minecraft.nbt.NbtIo (reading and writing tags as bytes), written for Astral Skill Tree.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/**
 * Own format: a tag is a type byte then its payload; a compound is (type, name, payload) per entry
 * ended by END; a list is an int count then (type, payload) per element. The root is written as
 * type COMPOUND, an empty name and the compound's payload.
 */
public final class NbtIo {
    /**
     * Only these seven value types are handled here; Minecraft's NBT also has short, float and
     * byte, int and long array tags.
     */
    private static final byte END = 0;
    private static final byte BYTE = 1;
    private static final byte INT = 3;
    private static final byte LONG = 4;
    private static final byte DOUBLE = 6;
    private static final byte STRING = 8;
    private static final byte LIST = 9;
    private static final byte COMPOUND = 10;
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(COMPOUND);
        output.writeUTF("");
        writePayload(tag, output);
    }

    public static CompoundTag read(DataInput input) throws IOException {
        byte type = input.readByte();
        if (type != COMPOUND) {
            throw new IOException("Root tag must be a compound, found type " + type);
        }
        input.readUTF();
        return (CompoundTag) readPayload(COMPOUND, input, 0);
    }

    /** Writes to a temporary file next to {@code file}, then moves it into place. */
    public static void write(CompoundTag tag, Path file) throws IOException {
        Path dir = file.toAbsolutePath().getParent();
        Files.createDirectories(dir);
        Path temp = Files.createTempFile(dir, file.getFileName().toString(), ".tmp");
        try {
            try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(temp)))) {
                write(tag, output);
            }
            try {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException unsupported) {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    /** The compound stored in {@code file}, or null when the file does not exist. */
    public static CompoundTag read(Path file) throws IOException {
        if (!Files.exists(file)) {
            return null;
        }
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            return read(input);
        }
    }

    private static byte typeOf(Object value) {
        if (value instanceof Byte) return BYTE;
        if (value instanceof Integer) return INT;
        if (value instanceof Long) return LONG;
        if (value instanceof Double) return DOUBLE;
        if (value instanceof String) return STRING;
        if (value instanceof ListTag) return LIST;
        if (value instanceof CompoundTag) return COMPOUND;
        throw new IllegalArgumentException("Not a tag value: " + value);
    }

    private static void writePayload(Object value, DataOutput output) throws IOException {
        switch (typeOf(value)) {
            case BYTE -> output.writeByte((Byte) value);
            case INT -> output.writeInt((Integer) value);
            case LONG -> output.writeLong((Long) value);
            case DOUBLE -> output.writeDouble((Double) value);
            case STRING -> output.writeUTF((String) value);
            // Each list element carries its own type byte here, so these bytes do not read as
            // Minecraft's NBT, which writes a single element type before the count.
            case LIST -> {
                ListTag list = (ListTag) value;
                output.writeInt(list.size());
                for (Tag element : list) {
                    output.writeByte(typeOf(element));
                    writePayload(element, output);
                }
            }
            default -> {
                for (Map.Entry<String, Object> entry : ((CompoundTag) value).entries().entrySet()) {
                    output.writeByte(typeOf(entry.getValue()));
                    output.writeUTF(entry.getKey());
                    writePayload(entry.getValue(), output);
                }
                output.writeByte(END);
            }
        }
    }

    private static Object readPayload(byte type, DataInput input, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("Tag nested deeper than " + MAX_DEPTH);
        }
        switch (type) {
            case BYTE: return input.readByte();
            case INT: return input.readInt();
            case LONG: return input.readLong();
            case DOUBLE: return input.readDouble();
            case STRING: return input.readUTF();
            case LIST: {
                int size = input.readInt();
                if (size < 0) {
                    throw new IOException("Negative list size " + size);
                }
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    Object element = readPayload(input.readByte(), input, depth + 1);
                    // Only lists and compounds are accepted as list elements here, while
                    // Minecraft's lists also hold numbers and strings.
                    if (!(element instanceof Tag tag)) {
                        throw new IOException("List element is not a list or compound");
                    }
                    list.add(tag);
                }
                return list;
            }
            case COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte entryType = input.readByte(); entryType != END; entryType = input.readByte()) {
                    String key = input.readUTF();
                    compound.putValue(key, readPayload(entryType, input, depth + 1));
                }
                return compound;
            }
            default:
                throw new IOException("Unknown tag type " + type);
        }
    }
}
