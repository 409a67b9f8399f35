// Stand-in for Minecraft's ArmorStandEntity: an armor stand, its look held in a flags byte of its data tracker.
package net.minecraft;

public class class_1531 extends class_1309 {
    /** Flag bits: small 0x01, show arms 0x04, hide base plate 0x08, marker 0x10. */
    public static final class_2940<Byte> field_7107 = new class_2940<>(15);

    public class_1531(class_1299<? extends class_1531> type, class_1937 world) {
        super(type, world);
    }

    public class_1531(class_1937 world, double x, double y, double z) {
        this(class_1299.field_6131, world);
        method_5814(x, y, z);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(field_7107, (byte) 0);
    }

    public void method_6907(boolean hideBasePlate) {
        setFlag(0x08, hideBasePlate);
    }

    public void method_6913(boolean showArms) {
        setFlag(0x04, showArms);
    }

    private void setFlag(int bit, boolean set) {
        byte flags = method_5841().method_12789(field_7107);
        method_5841().method_12778(field_7107, (byte) (set ? flags | bit : flags & ~bit));
    }
}
