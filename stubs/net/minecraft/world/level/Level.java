// Stand-in for Minecraft's Level: blocks, biomes, weather, time and entities of one world, shared by server and client views.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public abstract class Level {
    /** The world itself; the server and client levels of one game view the same data. */
    public static class Data {
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final Map<Long, Holder<Biome>> columnBiomes = new HashMap<>();
        Holder<Biome> biome;
        boolean raining;
        long dayTime = 1000;

        public Data(Holder<Biome> biome) {
            this.biome = biome;
        }
    }

    protected final Data data;
    private final boolean clientSide;
    private final RandomSource random = RandomSource.create();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    public final List<SoundEvent> playedSounds = new ArrayList<>();

    protected Level(Data data, boolean clientSide) {
        this.data = data;
        this.clientSide = clientSide;
    }

    public boolean isClientSide() { return clientSide; }
    public RandomSource getRandom() { return random; }

    public BlockState getBlockState(BlockPos pos) {
        return data.blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        if (state.isAir()) data.blocks.remove(pos);
        else data.blocks.put(pos, state);
    }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    public Holder<Biome> getBiome(BlockPos pos) {
        // Biomes vary per column here; Minecraft stores them per four-block cell on all three
        // axes.
        return data.columnBiomes.getOrDefault(column(pos), data.biome);
    }

    public void setBiome(Holder<Biome> biome) { data.biome = biome; }
    public void setBiome(BlockPos pos, Holder<Biome> biome) { data.columnBiomes.put(column(pos), biome); }

    private static long column(BlockPos pos) { return ((long) pos.getX() << 32) ^ (pos.getZ() & 0xFFFFFFFFL); }

    public boolean isRaining() { return data.raining; }
    public void setRaining(boolean raining) { data.raining = raining; }
    public long getDayTime() { return data.dayTime; }
    public void setDayTime(long time) { data.dayTime = time; }

    public boolean isNight() {
        // Goes by time of day alone; Minecraft judges night from sky darkness, which rain and
        // thunder also raise.
        long time = data.dayTime % 24000L;
        return time >= 13000L && time < 23000L;
    }

    /** Nothing but air above the position. */
    public boolean canSeeSky(BlockPos pos) {
        // Any stored block above, even glass, hides the sky here, while Minecraft goes by sky
        // light.
        for (BlockPos other : data.blocks.keySet()) {
            if (other.getX() == pos.getX() && other.getZ() == pos.getZ() && other.getY() > pos.getY()) return false;
        }
        return true;
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(sound);
    }

    /**
     * Does nothing on either side, while Minecraft's client level spawns the particle.
     */
    public void addParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {}

    public Entity getEntity(int id) { return entities.get(id); }
    public List<Entity> getEntities() { return new ArrayList<>(entities.values()); }

    public void addEntity(Entity entity) { entities.put(entity.getId(), entity); }
    public void removeEntity(Entity entity) { entities.remove(entity.getId()); }

    protected <P> List<P> playersOf(Class<P> type) {
        List<P> players = new ArrayList<>();
        for (Entity entity : entities.values()) if (type.isInstance(entity)) players.add(type.cast(entity));
        return players;
    }
}
