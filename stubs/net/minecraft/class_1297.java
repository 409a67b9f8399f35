// Stand-in for Minecraft's Entity: an entity in a world with its uuid, position, rotation and name.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final class_1299<?> type;
    protected class_1937 world;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private float bodyYaw;
    private class_2561 customName;
    private boolean customNameVisible;
    private boolean invulnerable;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public class_1299<?> getType() {
        return type;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public class_1937 method_37908() {
        return world;
    }

    public void setWorld(class_1937 world) {
        this.world = world;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float method_36454() {
        return yaw;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public float getBodyYaw() {
        return bodyYaw;
    }

    public void method_5636(float bodyYaw) {
        this.bodyYaw = bodyYaw;
    }

    /** The unit vector the entity looks along (yaw 0 looks toward +z, yaw 90 toward -x; pitch 90 looks down). */
    public class_243 method_5720() {
        double pitchRad = Math.toRadians(pitch);
        double yawRad = Math.toRadians(-yaw);
        double cosYaw = Math.cos(yawRad);
        double sinYaw = Math.sin(yawRad);
        double cosPitch = Math.cos(pitchRad);
        return new class_243(sinYaw * cosPitch, -Math.sin(pitchRad), cosYaw * cosPitch);
    }

    public class_2561 method_5797() {
        return customName;
    }

    public void method_5665(class_2561 name) {
        this.customName = name;
    }

    public boolean method_5807() {
        return customNameVisible;
    }

    public void method_5880(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean method_5655() {
        return invulnerable;
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** The custom name, else the entity type's id. */
    public class_2561 method_5477() {
        // Without a custom name this gives the type id as literal text, unlike Minecraft, which
        // gives the type's translated name.
        return customName != null ? customName : class_2561.method_43470(type == null ? "entity" : type.toString());
    }

    /** Entities other than players are held in scoreboard teams by their uuid. */
    public String method_5820() {
        return uuid.toString();
    }

    /** A command source at this entity with permission level 0. */
    public class_2168 method_5671() {
        return new class_2168(null, world instanceof class_3218 serverWorld ? serverWorld : null, this, 0, false, null);
    }

    private final java.util.Set<String> commandTags = new java.util.HashSet<>();
    private class_2945 dataTracker;
    private boolean removed;
    private boolean invisible;
    private boolean noGravity;
    private boolean silent;
    /** No clip: the entity moves through blocks. */
    public boolean field_5960;

    /** Built on first use from what initDataTracker registers. */
    public class_2945 method_5841() {
        if (dataTracker == null) {
            class_2945.class_9222 builder = new class_2945.class_9222(this);
            method_5693(builder);
            dataTracker = builder.build();
        }
        return dataTracker;
    }

    protected void method_5693(class_2945.class_9222 builder) {
    }

    public java.util.Set<String> method_5752() {
        return commandTags;
    }

    public boolean method_5780(String tag) {
        return commandTags.add(tag);
    }

    public boolean method_5738(String tag) {
        return commandTags.remove(tag);
    }

    public boolean method_5805() {
        return !removed;
    }

    public boolean method_31481() {
        return removed;
    }

    /** Removes the entity from its world. */
    public void method_31472() {
        removed = true;
        if (world instanceof class_3218 serverWorld) {
            serverWorld.removeEntity(this);
        }
    }

    /** Removes the entity from its world, for the reason given. */
    public void method_5650(class_5529 reason) {
        // The reason is ignored here, unlike Minecraft, which keeps it as the entity's removal
        // reason.
        method_31472();
    }

    /** The entity's saved data: its uuid, then what its kind adds in method_5652. */
    public class_2487 method_5647(class_2487 nbt) {
        // Only the uuid and the kind's own data are written here, unlike Minecraft, which also
        // saves position, rotation and more.
        nbt.method_25927("UUID", uuid);
        method_5652(nbt);
        return nbt;
    }

    /** Writes the data that the kind of entity saves beyond the common fields. */
    public void method_5652(class_2487 nbt) {
    }

    /** Reads the data that the kind of entity saves beyond the common fields. */
    public void method_5749(class_2487 nbt) {
    }

    /** Stand-in for Entity.RemovalReason: why an entity left its world. */
    public enum class_5529 {
        field_26999
    }

    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void method_5803(boolean silent) {
        this.silent = silent;
    }
}
