// Stand-in for Minecraft's Husk, the desert zombie.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Husk extends Zombie {
    public Husk(Level level) {
        super(EntityType.HUSK, level);
    }
}
