// Stand-in for Minecraft's EntityType: an id and a factory for the client's copies.
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>("minecraft:player", null);
    public static final EntityType<Zombie> ZOMBIE = new EntityType<>("minecraft:zombie", Zombie::new);
    public static final EntityType<Husk> HUSK = new EntityType<>("minecraft:husk", Husk::new);
    public static final EntityType<Skeleton> SKELETON = new EntityType<>("minecraft:skeleton", Skeleton::new);

    private final String id;
    private final Function<Level, T> factory;

    public EntityType(String id, Function<Level, T> factory) {
        this.id = id;
        this.factory = factory;
    }

    /**
     * A null factory, as for players, makes this throw NullPointerException; Minecraft's player
     * type returns null instead.
     */
    public T create(Level level) { return factory.apply(level); }

    @Override public String toString() { return id; }
}
