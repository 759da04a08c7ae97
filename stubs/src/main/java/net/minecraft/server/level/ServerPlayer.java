// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer, written for Astral Skill Tree.
package net.minecraft.server.level;

import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;

/** The server's view of a connected player: messages go to its connection, its data to its save file. */
public class ServerPlayer extends Player {
    /** Worn armour is saved in inventory slots 100 (feet) to 103 (head), as Minecraft's save files did. */
    private static final int ARMOR_SLOT_BASE = 100;
    private static final List<EquipmentSlot> ARMOR_SLOTS = List.of(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST,
            EquipmentSlot.HEAD);
    private final MinecraftServer server;
    private final PlayerAdvancements advancements;
    /**
     * Messages go to this callback, while Minecraft sends them as packets over the player's
     * network connection.
     */
    private BiConsumer<Component, Boolean> connection;
    private int containerCounter;
    public AbstractContainerMenu containerMenu;
    private Component menuTitle;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(level, name);
        this.server = server;
        setUUID(uuid);
        advancements = new PlayerAdvancements(this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    /** Where this player's messages go: the client's chat and action bar. */
    public void setConnection(BiConsumer<Component, Boolean> connection) {
        this.connection = connection;
    }

    public boolean isConnected() {
        return connection != null;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (connection != null) connection.accept(message, actionBar);
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    /** Moves the player, into another level when {@code destination} differs, posting PlayerChangedDimensionEvent. */
    public boolean teleportTo(ServerLevel destination, double x, double y, double z, Set<Relative> relative,
                              float yRot, float xRot, boolean resetCamera) {
        ServerLevel from = level();
        // The relative flags and resetCamera are ignored here, while Minecraft applies relative
        // flags to the position and rotation.
        setRot(yRot, xRot);
        if (destination == from) {
            teleportTo(x, y, z);
            return true;
        }
        from.removeEntity(this);
        setLevel(destination);
        setPos(x, y, z);
        destination.addFreshEntity(this);
        BusGroup.DEFAULT.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), destination.dimension()));
        return true;
    }

    public OptionalInt openMenu(MenuProvider provider) {
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        // Here no previous menu is closed and no open-screen packet is sent, unlike Minecraft.
        containerMenu = menu;
        menuTitle = provider.getDisplayName();
        return OptionalInt.of(containerCounter);
    }

    /** Title of the last menu opened, shown by the client as an open container screen. */
    public Component menuTitle() {
        return menuTitle;
    }

    /** Writes what a save file keeps: place, health, experience, items and worn armour, persistent data and capabilities. */
    public CompoundTag saveWithoutId() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Dimension", level().dimension().identifier().toString());
        // Position is saved as three separate doubles here, while Minecraft saves a Pos list of
        // three doubles.
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        tag.putDouble("Health", getHealth());
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        tag.putDouble("XpP", experienceProgress);
        tag.putInt("FoodLevel", getFoodData().getFoodLevel());
        ListTag items = new ListTag();
        for (int slot = 0; slot < getInventory().getContainerSize(); slot++) save(items, slot, getInventory().getItem(slot));
        for (int i = 0; i < ARMOR_SLOTS.size(); i++) save(items, ARMOR_SLOT_BASE + i, getItemBySlot(ARMOR_SLOTS.get(i)));
        tag.put("Inventory", items);
        tag.put("ForgeData", getPersistentData().copy());
        CompoundTag caps = new CompoundTag();
        capabilities().forEach((id, provider) -> {
            if (provider instanceof INBTSerializable<?> serializable && serializable.serializeNBT(level().registryAccess()) instanceof CompoundTag data) {
                caps.put(id.toString(), data);
            }
        });
        tag.put("ForgeCaps", caps);
        tag.put("Advancements", advancements.save());
        return tag;
    }

    private static void save(ListTag items, int slot, ItemStack stack) {
        if (stack.isEmpty()) return;
        CompoundTag entry = new CompoundTag();
        entry.putInt("Slot", slot);
        entry.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        entry.putInt("count", stack.getCount());
        // Only the id, count and damage are kept; Minecraft also saves the stack's other data,
        // such as enchantments and custom names.
        entry.putInt("Damage", stack.getDamageValue());
        items.add(entry);
    }

    @SuppressWarnings("unchecked")
    public void load(CompoundTag tag) {
        Identifier dimension = Identifier.tryParse(tag.getString("Dimension").orElse(""));
        ServerLevel saved = dimension == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
        if (saved != null) setLevel(saved);
        setPos(tag.getDouble("X").orElse(getX()), tag.getDouble("Y").orElse(getY()), tag.getDouble("Z").orElse(getZ()));
        setHealth(tag.getDouble("Health").orElse((double) getMaxHealth()).floatValue());
        experienceLevel = tag.getInt("XpLevel").orElse(0);
        totalExperience = tag.getInt("XpTotal").orElse(0);
        experienceProgress = tag.getDouble("XpP").orElse(0.0).floatValue();
        getFoodData().setFoodLevel(tag.getInt("FoodLevel").orElse(20));
        ListTag items = tag.getList("Inventory").orElseGet(ListTag::new);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag entry = items.getCompoundOrEmpty(i);
            Item item = BuiltInRegistries.ITEM.getOptional(Identifier.parse(entry.getString("id").orElse("air"))).orElse(null);
            if (item == null) continue;
            ItemStack stack = new ItemStack(item, entry.getInt("count").orElse(1));
            stack.setDamageValue(entry.getInt("Damage").orElse(0));
            int slot = entry.getInt("Slot").orElse(0);
            if (slot >= ARMOR_SLOT_BASE) setItemSlot(ARMOR_SLOTS.get(slot - ARMOR_SLOT_BASE), stack);
            else getInventory().setItem(slot, stack);
        }
        setPersistentData(tag.getCompound("ForgeData").orElseGet(CompoundTag::new));
        CompoundTag caps = tag.getCompound("ForgeCaps").orElseGet(CompoundTag::new);
        capabilities().forEach((id, provider) -> {
            if (provider instanceof INBTSerializable<?> serializable && caps.contains(id.toString())) {
                ((INBTSerializable<CompoundTag>) serializable).deserializeNBT(level().registryAccess(), caps.getCompound(id.toString()).orElseThrow());
            }
        });
        advancements.load(tag.getCompound("Advancements").orElseGet(CompoundTag::new));
    }
}
