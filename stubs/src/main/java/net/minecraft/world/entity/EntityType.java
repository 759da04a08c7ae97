// Stand-in for Minecraft's net.minecraft.world.entity.EntityType, written for Astral Skill Tree.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.golem.SnowGolem;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/** An entity kind: its factory, size and maximum health. */
public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F, 20.0F);
    public static final EntityType<Mob> ZOMBIE = register("zombie", Mob::new, 0.6F, 1.95F, 20.0F);
    public static final EntityType<Mob> IRON_GOLEM = register("iron_golem", Mob::new, 1.4F, 2.7F, 100.0F);
    public static final EntityType<Animal> COW = register("cow", Animal::new, 0.9F, 1.4F, 10.0F);
    public static final EntityType<Wolf> WOLF = register("wolf", Wolf::new, 0.6F, 0.85F, 8.0F);
    public static final EntityType<SnowGolem> SNOW_GOLEM = register("snow_golem", SnowGolem::new, 0.7F, 1.9F, 4.0F);
    public static final EntityType<EnderMan> ENDERMAN = register("enderman", EnderMan::new, 0.6F, 2.9F, 40.0F);
    public static final EntityType<Warden> WARDEN = register("warden", Warden::new, 0.9F, 2.9F, 500.0F);
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", EnderDragon::new, 16.0F, 8.0F, 200.0F);
    public static final EntityType<WitherBoss> WITHER = register("wither", WitherBoss::new, 0.9F, 3.5F, 300.0F);
    public static final EntityType<Projectile> ARROW = register("arrow", Projectile::new, 0.5F, 0.5F, 0.0F);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F, 0.0F);

    private final BiFunction<EntityType<T>, Level, T> factory;
    private final float width;
    private final float height;
    /**
     * In this stub the type carries the maximum health. A Minecraft entity type holds none; health
     * comes from the type's default attributes.
     */
    private final float maxHealth;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory, float width, float height, float maxHealth) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
    }

    private static <T extends Entity> EntityType<T> register(String name, BiFunction<EntityType<T>, Level, T> factory,
                                                            float width, float height, float maxHealth) {
        return BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(name),
                new EntityType<>(factory, width, height, maxHealth));
    }

    public static Identifier getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.apply(this, level);
    }

    /** Creates the entity standing on the given block and adds it to the level. */
    public T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
        T entity = create(level, reason);
        if (entity == null) return null;
        // Unlike Minecraft, spawn here gives the entity no random rotation and calls no
        // finalizeSpawn on a mob; it only places the entity at the block's centre and adds it.
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.addFreshEntity(entity);
        return entity;
    }

    public String getDescriptionId() {
        Identifier id = getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public float maxHealth() {
        return maxHealth;
    }
}
