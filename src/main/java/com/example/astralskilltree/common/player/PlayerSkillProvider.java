/*
 * Attaches one skill-data object to each player through a Forge capability, saves and loads it
 * through the data's own save and load, and carries it across player clones. A static map of
 * per-player snapshots, keyed by UUID, bridges death and dimension changes: `clone` loads a
 * snapshot when one exists and otherwise revives the old player's capabilities to copy the data
 * across directly. The login and respawn handlers then refresh the attached data and send it to
 * the client through `SkillManager`.
 */
package com.example.astralskilltree.common.player;

import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.quest.ArchetypeQuestManager;
import com.example.astralskilltree.common.skill.SkillManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlayerSkillProvider implements ICapabilityProvider, INBTSerializable<CompoundTag> {
    /**
     * Resolved by Forge from the type token; `getCapability` compares against it by identity, so
     * only this exact capability returns the data.
     */
    public static final Capability<PlayerSkillData> CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Identifier ID = Identifier.fromNamespaceAndPath("astral_skill_tree", "player_skills");

    private final PlayerSkillData data = new PlayerSkillData();
    /**
     * Every lookup of this provider shares this one optional and the single data object it wraps,
     * until `invalidate` runs.
     */
    private final LazyOptional<PlayerSkillData> optional = LazyOptional.of(() -> data);

    /**
     * Snapshots are read by `clone` but not removed there; an entry lasts until logout, or until a
     * death with keep-on-death turned off.
     */
    private static final Map<UUID, CompoundTag> PLAYER_SNAPSHOTS = new ConcurrentHashMap<>();

    public static LazyOptional<PlayerSkillData> get(Player player) {
        return player.getCapability(CAPABILITY);
    }

    public static void captureDeathSnapshot(ServerPlayer player) {
        // With keep-on-death off, any earlier snapshot is removed so that the later death clone
        // finds nothing to restore.
        if (!ModConfig.KEEP_ON_DEATH.get()) {
            PLAYER_SNAPSHOTS.remove(player.getUUID());
            return;
        }
        backup(player);
    }

    /**
     * If the capability is absent, nothing is stored and any snapshot already in the map stays as
     * it was.
     */
    public static void backup(ServerPlayer player) {
        get(player).ifPresent(data -> PLAYER_SNAPSHOTS.put(player.getUUID(), data.save()));
    }

    public static void forgetBackup(ServerPlayer player) {
        PLAYER_SNAPSHOTS.remove(player.getUUID());
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> capability, @Nullable Direction side) {
        return capability == CAPABILITY ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider registryAccess) {
        return data.save();
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider registryAccess, CompoundTag nbt) {
        data.load(nbt);
    }

    public void invalidate() {
        optional.invalidate();
    }

    @Mod.EventBusSubscriber(modid = "astral_skill_tree")
    public static final class Events {
        @SubscribeEvent
        public static void attach(AttachCapabilitiesEvent.Entities event) {
            if (event.getObject() instanceof Player) {
                PlayerSkillProvider provider = new PlayerSkillProvider();
                event.addCapability(ID, provider);
                // Invalidating the provider when the entity's capabilities are invalidated makes
                // held optionals stop resolving to its data.
                event.addListener(provider::invalidate);
            }
        }

        @SubscribeEvent
        public static void clone(PlayerEvent.Clone event) {
            // Looked up once before branching, so the death path and the non-death path both see
            // the same snapshot.
            CompoundTag snapshot = PLAYER_SNAPSHOTS.get(event.getOriginal().getUUID());
            if (event.isWasDeath()) {
                // On death, data is restored only when the config still allows it and a snapshot
                // exists; otherwise the new player keeps fresh default data.
                if (ModConfig.KEEP_ON_DEATH.get() && snapshot != null) {
                    get(event.getEntity()).ifPresent(data -> {
                        data.load(snapshot);
                        // Runs after `load`, so a transformation saved in the snapshot does not
                        // survive death.
                        data.clearTransformation();
                    });
                }
                return;
            }
            // For a non-death clone, a stored snapshot takes priority over copying from the old
            // entity.
            if (snapshot != null) {
                get(event.getEntity()).ifPresent(data -> data.load(snapshot));
                return;
            }
            // The original's capabilities are invalidated by this point, so they must be revived
            // before `get` can reach its data; the `finally` block invalidates them again even if
            // the copy throws.
            event.getOriginal().reviveCaps();
            try {
                PlayerSkillData oldData = get(event.getOriginal()).orElse(null);
                PlayerSkillData newData = get(event.getEntity()).orElse(null);
                if (oldData != null && newData != null) {
                    newData.copyFrom(oldData);
                }
            } finally {
                event.getOriginal().invalidateCaps();
            }
        }

        @SubscribeEvent
        public static void login(PlayerEvent.PlayerLoggedInEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                get(player).ifPresent(data -> {
                    // The goal is taken from config, and cooldowns are checked against the current
                    // game time before the data is normalized and requirements are refreshed.
                    data.setSkillExperienceGoal(ModConfig.SKILL_EXPERIENCE_PER_POINT.get());
                    data.sanitizeCooldowns(player.level().getGameTime());
                    SkillManager.normalizeLoadedData(data);
                    SkillManager.refreshAdvancementRequirements(player, data);
                    data.visitDimension(player.level().dimension());
                    data.trackPosition(player.level().dimension(), player.blockPosition());
                    ArchetypeQuestManager.refresh(player, data);
                });
                // The catalog is sent before the player's own data, in that order.
                SkillManager.synchronizeCatalog(player);
                SkillManager.synchronize(player);
            }
        }

        @SubscribeEvent
        public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
            // Dropping the snapshot at logout keeps the static map from growing across sessions.
            if (event.getEntity() instanceof ServerPlayer player) forgetBackup(player);
        }

        @SubscribeEvent
        public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                get(player).ifPresent(data -> data.trackPosition(player.level().dimension(), player.blockPosition()));
                SkillManager.reapplyAttributeModifiers(player);
                SkillManager.synchronize(player);
            }
        }
    }
}
