// Stand-in for Minecraft's net.minecraft.world.entity.Entity, written for Astral Skill Tree.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;

/** Position, look, motion, sprinting, name, fire, air, persistent data and Forge capabilities; no physics. */
public class Entity {
    /**
     * One set shared by all entities; Minecraft takes it from the entity's level.
     */
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();
    public int tickCount;
    public boolean hurtMarked;
    private final EntityType<?> type;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private UUID uuid = UUID.randomUUID();
    /**
     * Seeded from the UUID made at construction, and setUUID does not reseed it; Minecraft's
     * entity random is not tied to the UUID.
     */
    private final Random random = new Random(uuid.getLeastSignificantBits());
    private CompoundTag persistentData = new CompoundTag();
    private boolean removed;
    private boolean sprinting;
    private int remainingFireTicks;
    private int airSupply = 300;
    private Component customName;
    private final Map<Identifier, ICapabilityProvider> capabilities = new LinkedHashMap<>();
    private final List<Runnable> invalidationListeners = new ArrayList<>();
    private boolean capabilitiesValid = true;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        AttachCapabilitiesEvent.Entities event = new AttachCapabilitiesEvent.Entities(this);
        BusGroup.DEFAULT.post(event);
        capabilities.putAll(event.getCapabilities());
        invalidationListeners.addAll(event.getListeners());
    }

    public void tick() {
        // Only the tick and fire counters move; no motion, fire damage or air change happens here,
        // unlike Minecraft's tick.
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Random getRandom() {
        return random;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public void setPersistentData(CompoundTag tag) {
        persistentData = tag;
    }

    public DamageSources damageSources() {
        return DAMAGE_SOURCES;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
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

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public AABB getBoundingBox() {
        double half = type.width() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.height(), z + half);
    }

    public double getEyeY() {
        return y + type.height() * 0.85;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public void push(double dx, double dy, double dz) {
        setDeltaMovement(deltaMovement.add(dx, dy, dz));
        hurtMarked = true;
    }

    public float distanceTo(Entity other) {
        return (float) position().distanceTo(other.position());
    }

    public double distanceToSqr(Entity other) {
        return position().distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 point) {
        return position().distanceToSqr(point);
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Removes the entity from its level and invalidates its capabilities. */
    public void discard() {
        // Sets a flag only; nothing here takes the entity out of its level, which Minecraft's
        // discard does itself.
        removed = true;
        invalidateCaps();
    }

    public boolean onGround() {
        // Always true; Minecraft updates it from collisions as the entity moves.
        return true;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, Math.round(seconds * 20.0F));
    }

    public boolean isInLava() {
        return level.getBlockState(blockPosition()).is(Blocks.LAVA);
    }

    public boolean isInWaterOrRain() {
        return level.getBlockState(blockPosition()).is(Blocks.WATER) || level.isRainingAt(blockPosition());
    }

    public boolean isUnderWater() {
        return level.getBlockState(BlockPos.containing(x, getEyeY(), z)).is(Blocks.WATER);
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        airSupply = air;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public boolean isAlliedTo(Entity other) {
        // Always false; Minecraft compares scoreboard teams.
        return false;
    }

    public Component getName() {
        return customName != null ? customName : Component.translatable(type.getDescriptionId());
    }

    public Component getDisplayName() {
        return getName();
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        // Name tags are not drawn here.
    }

    public <T> LazyOptional<T> getCapability(Capability<T> capability) {
        if (!capabilitiesValid) return LazyOptional.empty();
        for (ICapabilityProvider provider : capabilities.values()) {
            LazyOptional<T> found = provider.getCapability(capability, null);
            if (found.isPresent()) return found;
        }
        return LazyOptional.empty();
    }

    public Map<Identifier, ICapabilityProvider> capabilities() {
        return capabilities;
    }

    public void invalidateCaps() {
        if (!capabilitiesValid) return;
        capabilitiesValid = false;
        invalidationListeners.forEach(Runnable::run);
    }

    public void reviveCaps() {
        capabilitiesValid = true;
    }
}
