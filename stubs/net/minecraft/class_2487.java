// Stand-in for Minecraft's NbtCompound: NBT values by name.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_2487 implements class_2520 {
    /**
     * Keeps insertion order, which write and the text form follow; Minecraft's compound is
     * hash-ordered.
     */
    private final Map<String, Object> entries = new LinkedHashMap<>();

    public class_2520 method_10566(String key, class_2520 element) {
        // Returns the element just put, where Minecraft's put returns the value the key held
        // before, or null.
        entries.put(key, element);
        return element;
    }

    public void method_10582(String key, String value) {
        method_10566(key, class_2519.method_23256(value));
    }

    public void method_10569(String key, int value) {
        entries.put(key, value);
    }

    public void method_10544(String key, long value) {
        entries.put(key, value);
    }

    public void method_10556(String key, boolean value) {
        // NBT keeps a boolean as a byte.
        entries.put(key, (byte) (value ? 1 : 0));
    }

    public void method_25927(String key, UUID value) {
        entries.put(key, value);
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    public void method_10551(String key) {
        entries.remove(key);
    }

    public boolean method_33133() {
        return entries.isEmpty();
    }

    /** True when the key holds a value of that NBT type (1 byte, 3 int, 4 long, 8 string, 9 list, 10 compound, 11 int array). */
    public boolean method_10573(String key, int type) {
        // A type of 99 gives false here; Minecraft's compound takes 99 to mean any numeric type.
        Object value = entries.get(key);
        return value != null && typeOf(value) == type;
    }

    /** The NBT type id of a value held here; 0 for none. */
    private static int typeOf(Object value) {
        return value instanceof class_2520 element ? element.method_10711()
                : value instanceof Byte ? 1 : value instanceof Integer ? 3 : value instanceof Long ? 4
                : value instanceof UUID ? 11 : 0;
    }

    public boolean method_25928(String key) {
        return entries.get(key) instanceof UUID;
    }

    public Set<String> method_10541() {
        return entries.keySet();
    }

    public String method_10558(String key) {
        return entries.get(key) instanceof class_2519 string ? string.value() : "";
    }

    public int method_10550(String key) {
        return entries.get(key) instanceof Number number ? number.intValue() : 0;
    }

    public long method_10537(String key) {
        return entries.get(key) instanceof Number number ? number.longValue() : 0L;
    }

    public boolean method_10577(String key) {
        return entries.get(key) instanceof Number number && number.byteValue() != 0;
    }

    public UUID method_25926(String key) {
        // A missing key gives null here, where Minecraft's getUuid throws.
        return (UUID) entries.get(key);
    }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 compound ? compound : new class_2487();
    }

    /** An empty list when the key is missing or holds a list of another element type. */
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.elementType() == type)) {
            return list;
        }
        return new class_2499();
    }

    /** Writes the compound as NBT's binary form: each entry's type, name and value, then an end tag. */
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            Object value = entry.getValue();
            out.writeByte(typeOf(value));
            out.writeUTF(entry.getKey());
            writeValue(out, value);
        }
        out.writeByte(0);
    }

    private static void writeValue(DataOutput out, Object value) throws IOException {
        if (value instanceof class_2487 compound) {
            compound.write(out);
        } else if (value instanceof class_2499 list) {
            out.writeByte(list.elementType());
            out.writeInt(list.size());
            for (class_2520 element : list) {
                writeValue(out, element);
            }
        } else if (value instanceof class_2519 string) {
            out.writeUTF(string.value());
        } else if (value instanceof Byte b) {
            out.writeByte(b);
        } else if (value instanceof Integer i) {
            out.writeInt(i);
        } else if (value instanceof Long l) {
            out.writeLong(l);
        } else {
            UUID uuid = (UUID) value;
            out.writeInt(4);
            out.writeLong(uuid.getMostSignificantBits());
            out.writeLong(uuid.getLeastSignificantBits());
        }
    }

    /** Reads a compound written by {@link #write}. */
    public static class_2487 read(DataInput in) throws IOException {
        return (class_2487) readValue(in, 10);
    }

    private static Object readValue(DataInput in, int type) throws IOException {
        return switch (type) {
            case 1 -> in.readByte();
            case 3 -> in.readInt();
            case 4 -> in.readLong();
            case 8 -> class_2519.method_23256(in.readUTF());
            case 9 -> {
                int elementType = in.readByte();
                class_2499 list = new class_2499();
                for (int size = in.readInt(); list.size() < size; ) {
                    list.add((class_2520) readValue(in, elementType));
                }
                yield list;
            }
            case 10 -> {
                class_2487 compound = new class_2487();
                for (int entryType = in.readByte(); entryType != 0; entryType = in.readByte()) {
                    compound.entries.put(in.readUTF(), readValue(in, entryType));
                }
                yield compound;
            }
            case 11 -> {
                // Reads the length but always takes 16 bytes as a UUID; Minecraft reads int arrays
                // of any length.
                in.readInt();
                yield new UUID(in.readLong(), in.readLong());
            }
            default -> throw new IOException("Unknown NBT type " + type);
        };
    }

    @Override
    public byte method_10711() {
        return 10;
    }

    @Override
    public String method_10714() {
        // Map's own text, such as {name=value}, not the SNBT form {name:value} Minecraft gives.
        return entries.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 other && entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return method_10714();
    }
}
