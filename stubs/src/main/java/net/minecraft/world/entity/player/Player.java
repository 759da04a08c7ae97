// Stand-in for Minecraft's net.minecraft.world.entity.player.Player, written for Astral Skill Tree.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;

/** Experience and levels, inventory, food, abilities and attack strength. */
public class Player extends LivingEntity {
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    private final String name;
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private int attackStrengthTicker;

    public Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    /** Ticks the player and posts TickEvent.PlayerTickEvent.Post. */
    @Override
    public void tick() {
        super.tick();
        attackStrengthTicker++;
        // Only the Post phase is posted here. Forge also posts a Pre event before the player
        // ticks.
        BusGroup.DEFAULT.post(new TickEvent.PlayerTickEvent.Post(this));
    }

    @Override
    protected void die(DamageSource source) {
        // A dead player stays in the level until it respawns.
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public String getScoreboardName() {
        return name;
    }

    /** Shows a message in chat, or above the hotbar when {@code actionBar} is true. */
    public void displayClientMessage(Component message, boolean actionBar) {
    }

    /** Posts PlayerXpEvent.XpChange, then adds the amount, levelling up as Minecraft does. */
    public void giveExperiencePoints(int amount) {
        PlayerXpEvent.XpChange event = new PlayerXpEvent.XpChange(this, amount);
        if (BusGroup.DEFAULT.post(event)) return;
        int points = event.getAmount();
        totalExperience = Math.max(0, totalExperience + points);
        experienceProgress += (float) points / getXpNeededForNextLevel();
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            experienceLevel++;
            experienceProgress /= getXpNeededForNextLevel();
        }
        // Negative points never lower the level here; progress just stops at zero. Minecraft steps
        // levels down while progress is below zero.
        experienceProgress = Math.max(0.0F, experienceProgress);
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel = Math.max(0, experienceLevel + levels);
    }

    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Drops the stack at the player's feet as an item entity. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(EntityType.ITEM, level());
        item.setItem(stack.copy());
        item.setPickUpDelay(40);
        // Unlike Minecraft, the item gets no throw speed and throwRandomly is ignored. Minecraft
        // sends the item forward or scatters it.
        item.setPos(getX(), getEyeY() - 0.3, getZ());
        stack.setCount(0);
        level().addFreshEntity(item);
        return item;
    }

    public float getAttackStrengthScale(float partialTick) {
        float delay = (float) (20.0 / getAttributeValue(Attributes.ATTACK_SPEED));
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + partialTick) / delay));
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }
}
