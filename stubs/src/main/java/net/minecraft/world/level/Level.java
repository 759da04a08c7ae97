// Stand-in for Minecraft's net.minecraft.world.level.Level, written for Astral Skill Tree.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A dimension: game time, weather, biomes filled over boxes (plains elsewhere), a block map (unset is air), entities
 * and placed structures. Particles and sounds are neither drawn nor played.
 */
public class Level {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final StructureManager structures = new StructureManager();
    /**
     * The generator is seeded with 0, so every level rolls the same numbers in the same order,
     * unlike the game, where a level's random source is not fixed.
     */
    private final Random random = new Random(0L);
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;
    private final List<Map.Entry<AABB, Holder<Biome>>> biomes = new ArrayList<>();

    protected Level(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(name));
    }

    /** Advances the clocks and ticks every entity, dropping the removed ones. */
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean isClientSide() {
        // This is always false in this stub, unlike Minecraft, where it is true for a level on the
        // client.
        return false;
    }

    public Random getRandom() {
        return random;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    public StructureManager structureManager() {
        return structures;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long time) {
        gameTime = time;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    public boolean isThundering() {
        return thundering;
    }

    /** Rain falls where the sky is open. */
    public boolean isRainingAt(BlockPos pos) {
        // In this stub only weather and open sky count, unlike Minecraft, which also asks the
        // biome, so no rain falls in a desert.
        return raining && canSeeSky(pos);
    }

    /** The biome of the last fill that covers the block, else plains. */
    public Holder<Biome> getBiome(BlockPos pos) {
        Holder<Biome> found = Biome.PLAINS;
        for (Map.Entry<AABB, Holder<Biome>> fill : biomes) {
            if (fill.getKey().contains(Vec3.atCenterOf(pos))) found = fill.getValue();
        }
        return found;
    }

    public void fillBiome(AABB box, Holder<Biome> biome) {
        biomes.add(Map.entry(box, biome));
    }

    public int getMinY() {
        // This is fixed at -64 for every dimension in this stub, unlike Minecraft, where it comes
        // from the dimension type, for example 0 in the Nether.
        return -64;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        return true;
    }

    /** Breaks a block, dropping its item when one has the block's id. */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        if (drop) {
            // In this stub the drop is the item sharing the block's id, unlike Minecraft, which
            // uses loot tables, so coal ore drops coal there but the coal ore item here.
            BuiltInRegistries.ITEM.getOptional(BuiltInRegistries.BLOCK.getKey(state.getBlock())).ifPresent(item -> {
                ItemEntity dropped = new ItemEntity(EntityType.ITEM, this);
                dropped.setItem(new ItemStack(item));
                dropped.setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
                addFreshEntity(dropped);
            });
        }
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockState state = getBlockState(pos);
        // A new block entity is built on every call here, so nothing set on one is kept, unlike
        // Minecraft, which returns the one stored at that position.
        return state.getBlock().hasBlockEntity() ? new BlockEntity(pos, state) : null;
    }

    /** Block ticks are not simulated; scheduled ticks are dropped. */
    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    public boolean canSeeSky(BlockPos pos) {
        return blocks.entrySet().stream().noneMatch(entry -> entry.getKey().getX() == pos.getX()
                && entry.getKey().getZ() == pos.getZ() && entry.getKey().getY() > pos.getY() && entry.getValue().getBlock().isSolid());
    }

    /** 15 under the open day sky, 4 under the night sky, 0 under cover. */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        // Block light from torches or lava is ignored here, unlike Minecraft, where it counts.
        if (!canSeeSky(pos)) return 0;
        return Math.floorMod(dayTime, 24_000L) < 13_000L ? 15 : 4;
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> entities() {
        return entities;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)
                    && filter.test(type.cast(entity))) found.add(type.cast(entity));
        }
        return found;
    }

    /** True when no solid block overlaps the box (entities do not collide here). */
    public boolean noCollision(Entity entity, AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7))) {
            if (getBlockState(pos).getBlock().isSolid()) return false;
        }
        return true;
    }

    /** Walks the segment in small steps and stops at the first solid block. */
    public HitResult clip(ClipContext context) {
        Vec3 delta = context.to().subtract(context.from());
        int steps = Math.max(1, (int) Math.ceil(delta.length() / 0.1));
        for (int step = 0; step <= steps; step++) {
            Vec3 point = context.from().add(delta.scale((double) step / steps));
            // This stub ignores the context's block and fluid modes and treats every solid block
            // as a full cube.
            if (getBlockState(BlockPos.containing(point.x, point.y, point.z)).getBlock().isSolid()) {
                return new HitResult(HitResult.Type.BLOCK, point);
            }
        }
        return new HitResult(HitResult.Type.MISS, context.to());
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
