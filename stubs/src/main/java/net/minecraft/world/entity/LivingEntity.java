// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity, written for Astral Skill Tree.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;

/** Health and max health from attributes, absorption, effects with durations, worn armour and item use. */
public class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    private int ticksUsingItem;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        // The maximum health here is taken from the entity type. Minecraft builds an entity's
        // attributes from the defaults registered for its type.
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(type.maxHealth());
        health = type.maxHealth();
    }

    @Override
    public void tick() {
        if (BusGroup.DEFAULT.post(new LivingEvent.LivingTickEvent(this))) return;
        super.tick();
        effects.values().removeIf(effect -> !effect.tick());
        if (!useItem.isEmpty()) {
            ticksUsingItem++;
            if (--useItemRemaining <= 0) completeUsingItem();
        }
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, key -> new AttributeInstance(key.value().defaultValue()));
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float value) {
        health = Math.max(0.0F, Math.min(value, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (getHealth() > 0.0F) setHealth(getHealth() + amount);
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    public float getAbsorptionAmount() {
        return absorption;
    }

    public void setAbsorptionAmount(float amount) {
        absorption = Math.max(0.0F, amount);
    }

    public int getArmorValue() {
        return (int) getAttributeValue(Attributes.ARMOR);
    }

    /**
     * Lets worn armour block its share (each piece losing durability), posts LivingDamageEvent, lets absorption take
     * its share, applies the rest and, at zero health, posts LivingDeathEvent; a cancelled death keeps the entity alive.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Unlike Minecraft, this has no invulnerability ticks after a hit, no shield blocking and
        // no Resistance or enchantment protection. Armour toughness is never read, so the divisor
        // in the armour formula stays at 2, as for zero toughness.
        if (!isAlive()) return false;
        if (amount > 0.0F && !source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            hurtArmor(Math.max(1, (int) (amount / 4.0F)));
            float armor = getArmorValue();
            amount *= 1.0F - Mth.clamp(armor - amount / 2.0F, armor * 0.2F, 20.0F) / 25.0F;
        }
        LivingDamageEvent event = new LivingDamageEvent(this, source, amount);
        if (BusGroup.DEFAULT.post(event)) return false;
        float remaining = event.getAmount();
        if (remaining <= 0.0F) return false;
        float absorbed = Math.min(absorption, remaining);
        absorption -= absorbed;
        health = Math.max(0.0F, health - (remaining - absorbed));
        if (health <= 0.0F && !BusGroup.DEFAULT.post(new LivingDeathEvent(this, source))) die(source);
        return true;
    }

    /** Each armour piece worn in its slot loses durability and breaks when none is left. */
    private void hurtArmor(int damage) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (stack.getItem().armorSlot() != slot || !stack.isDamageableItem()) continue;
            stack.setDamageValue(stack.getDamageValue() + damage);
            if (stack.getDamageValue() >= stack.getMaxDamage()) setItemSlot(slot, ItemStack.EMPTY);
        }
    }

    /** Called once health reached zero and the death was not cancelled. */
    protected void die(DamageSource source) {
        // Here the entity is discarded at once with no drops. Minecraft keeps a dead entity for
        // its 20-tick death animation and drops its loot before removing it.
        discard();
    }

    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance current = effects.get(instance.getEffect());
        if (current != null && (current.getAmplifier() > instance.getAmplifier()
                || current.getAmplifier() == instance.getAmplifier() && current.getDuration() >= instance.getDuration())) {
            return false;
        }
        effects.put(instance.getEffect(), instance);
        if (instance.getEffect() == MobEffects.ABSORPTION) {
            setAbsorptionAmount(Math.max(absorption, 4.0F * (instance.getAmplifier() + 1)));
        }
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return effects.remove(effect) != null;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    public boolean isCurrentlyGlowing() {
        return hasEffect(MobEffects.GLOWING);
    }

    public void knockback(double strength, double dx, double dz) {
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length < 1.0E-5) return;
        // The push here ignores knockback resistance and always lifts by 0.1. Minecraft scales the
        // strength by that attribute, halves the current motion and lifts only an entity on the
        // ground.
        push(-dx / length * strength, 0.1, -dz / length * strength);
    }

    public boolean hasLineOfSight(Entity other) {
        // Unlike Minecraft, this has no 128-block distance limit; only the level and the ray clip
        // decide.
        return level() == other.level() && level().clip(new ClipContext(getEyePosition(), other.getEyePosition(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    /** Puts a stack in a slot; armour worn in its own slot adds its armour points. */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
        Identifier id = Identifier.withDefaultNamespace("armor." + slot.name().toLowerCase(Locale.ROOT));
        getAttribute(Attributes.ARMOR).removeModifier(id);
        if (stack.getItem().armorSlot() == slot) {
            getAttribute(Attributes.ARMOR).addTransientModifier(
                    new AttributeModifier(id, stack.getItem().armor(), AttributeModifier.Operation.ADD_VALUE));
        }
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    /** Posts LivingEntityUseItemEvent.Start; false when nothing is used or the start was cancelled. */
    public boolean startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        int duration = stack.getUseDuration();
        if (duration <= 0) return false;
        LivingEntityUseItemEvent.Start event = new LivingEntityUseItemEvent.Start(this, stack, duration);
        if (BusGroup.DEFAULT.post(event) || event.getDuration() <= 0) return false;
        useItem = stack;
        useItemRemaining = event.getDuration();
        ticksUsingItem = 0;
        return true;
    }

    /** Consumes the item in use and posts LivingEntityUseItemEvent.Finish. */
    public void completeUsingItem() {
        if (useItem.isEmpty()) return;
        // Every used item loses one here, whatever it is. In Minecraft the item's own
        // finishUsingItem decides what is consumed, and the Finish event can swap the result.
        ItemStack used = useItem.copy();
        used.setCount(1);
        useItem.shrink(1);
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
        BusGroup.DEFAULT.post(new LivingEntityUseItemEvent.Finish(this, used, 0));
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public int getTicksUsingItem() {
        return useItem.isEmpty() ? 0 : ticksUsingItem;
    }

    public boolean isBlocking() {
        return useItem.is(Items.SHIELD);
    }
}
