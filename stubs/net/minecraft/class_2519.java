// Stand-in for Minecraft's NbtString: an NBT string value.
package net.minecraft;

public record class_2519(String value) implements class_2520 {
    public static class_2519 method_23256(String value) {
        if (value == null) {
            throw new NullPointerException("Null string not allowed");
        }
        return new class_2519(value);
    }

    @Override
    public byte method_10711() {
        return 8;
    }

    @Override
    public String method_10714() {
        return value;
    }
}
