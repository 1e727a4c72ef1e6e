// Stand-in for Minecraft's ServerLevel: ticks its entities, records the particles it sends, fires join and tracking events.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerLevel extends Level {
    public final List<ParticleOptions> sentParticles = new ArrayList<>();
    /** Called with each entity once it is in the level, before tracking starts (the host builds the client's copy). */
    public java.util.function.Consumer<Entity> onAdded = entity -> {};

    public ServerLevel(MinecraftServer server, Data data) {
        super(data, false);
    }

    public List<ServerPlayer> players() { return playersOf(ServerPlayer.class); }

    public int sendParticles(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        for (int i = 0; i < count; i++) sentParticles.add(options);
        return count;
    }

    /** Adds an entity; every player in the level starts tracking it, and a new player tracks what is already there. */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false)).isCanceled()) return false;
        entity.setLevel(this);
        addEntity(entity);
        onAdded.accept(entity);
        for (ServerPlayer player : players()) {
            if (player != entity) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
        }
        if (entity instanceof ServerPlayer newPlayer) {
            for (Entity other : getEntities()) {
                if (other != entity) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(newPlayer, other));
            }
        }
        return true;
    }

    public void tick() {
        setDayTime(getDayTime() + 1);
        for (Entity entity : getEntities()) entity.tick();
    }
}
