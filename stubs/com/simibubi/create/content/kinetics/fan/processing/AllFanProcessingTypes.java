// Stand-in for Create's fan processing types: the splashing (washing) fan.
package com.simibubi.create.content.kinetics.fan.processing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class AllFanProcessingTypes {
    public static final SplashingType SPLASHING = new SplashingType();

    private AllFanProcessingTypes() {}

    public static class SplashingType {
        /** Called for each entity in the fan's water stream: the water puts out fire. */
        public void affectEntity(Entity entity, Level level) {
            if (entity.isOnFire()) entity.clearFire();
        }
    }
}
