// Stand-in for Minecraft's Entity: id, UUID, names, position, motion and removal state.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final String typeName;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Component customName;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private RemovalReason removalReason;
    private Level level;
    public int tickCount;

    protected Entity(String typeName, float width, float height, float eyeHeight) {
        this.typeName = typeName;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    protected Entity(String typeName, float width, float height) {
        this(typeName, width, height, height * 0.85F);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    /** Set by the level when the entity is added to it. */
    public void setLevel(Level level) {
        this.level = level;
    }

    /**
     * A literal English name here; Minecraft returns the entity type's translatable description.
     */
    protected Component getTypeName() {
        return Component.literal(typeName);
    }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    /**
     * Just the name here; Minecraft also applies team formatting, an entity hover event and the
     * UUID as insertion text.
     */
    public Component getDisplayName() {
        return getName();
    }

    public Component getCustomName() {
        return customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        return y + eyeHeight;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 position) {
        setPos(position.x, position.y, position.z);
    }

    /** Feet-centred box of the entity's width and height. */
    public AABB getBoundingBox() {
        double half = width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public float getYRot() {
        return yRot;
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox;
        double dy = y - oy;
        double dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public double distanceToSqr(Vec3 point) {
        return distanceToSqr(point.x, point.y, point.z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    /**
     * Only records the first reason; Minecraft also tells the entity's level callback about the
     * removal.
     */
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isSpectator() {
        return false;
    }

    /** One game tick of the entity's own state. */
    public void tick() {
        tickCount++;
    }

    /** Entities other than the local player ignore system messages. */
    public void sendSystemMessage(Component message) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z
                + (isRemoved() ? ", removed=" + removalReason : "") + "]";
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION;
    }
}
