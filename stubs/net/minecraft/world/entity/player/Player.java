// Stand-in for Minecraft's Player: name, abilities, game mode spectator and the item in hand.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Abilities abilities = new Abilities();
    private boolean spectator;

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        setUUID(uuid);
        this.name = name;
    }

    @Override public Component getName() { return Component.literal(name); }
    public Abilities getAbilities() { return abilities; }
    /**
     * A plain flag here; Minecraft derives spectator from the player's game mode.
     */
    @Override public boolean isSpectator() { return spectator; }
    public void setSpectator(boolean spectator) { this.spectator = spectator; }
    @Override protected boolean hasGravity() { return super.hasGravity() && !abilities.flying; }

    public void setMainHandItem(ItemStack stack) { setItemSlot(EquipmentSlot.MAINHAND, stack); }
}
