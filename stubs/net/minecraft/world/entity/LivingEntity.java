// Stand-in for Minecraft's LivingEntity: health, armour slots, hurting through the damage event, and gravity.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float maxHealth = 20.0f;
    private float health = 20.0f;
    public float yBodyRot;
    public float yBodyRotO;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0f, Math.min(maxHealth, health)); }
    public float getMaxHealth() { return maxHealth; }
    public void setMaxHealth(float maxHealth) { this.maxHealth = maxHealth; }
    public boolean isSleeping() { return false; }
    @Override public boolean isAlive() { return health > 0.0f; }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    /** Posts the incoming-damage event; unless it is cancelled, the (possibly changed) amount is taken from health. */
    public boolean hurt(DamageSource source, float amount) {
        // No armour, absorption or invulnerability ticks here, while Minecraft reduces the amount
        // further before health.
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        setHealth(health - event.getAmount());
        return true;
    }

    /** Declared here as well, where the mod's mixin looks for it. */
    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        super.checkFallDamage(y, onGround, state, pos);
    }

    protected boolean hasGravity() { return !isInWater(); }

    @Override
    public void tick() {
        yBodyRotO = yBodyRot;
        super.tick();
        // Falls a flat half block per tick; Minecraft speeds falls up with gravity and drag.
        if (!onGround() && hasGravity()) move(0.0, -0.5, 0.0);
    }
}
