// Stand-in for Minecraft's Entity: identity, position, movement with landing, fire and freezing.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    private float yRot;
    public float fallDistance;
    public int tickCount;
    private boolean onGround;
    private boolean sprinting;
    private int remainingFireTicks;
    private int ticksFrozen;
    protected final RandomSource random = RandomSource.create();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Component getName() { return Component.literal(type.toString()); }
    public RandomSource getRandom() { return random; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    /**
     * Fixed at 1.62 above the feet for every entity, while Minecraft uses each type's eye height.
     */
    public double getEyeY() { return y + 1.62; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public boolean onGround() { return onGround; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isSpectator() { return false; }
    public boolean isAlive() { return true; }

    public boolean isOnFire() { return remainingFireTicks > 0; }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public void clearFire() { remainingFireTicks = 0; }
    public int getTicksFrozen() { return ticksFrozen; }
    public void setTicksFrozen(int ticks) { ticksFrozen = ticks; }

    public boolean isInWater() { return level.getFluidState(blockPosition()).is(FluidTags.WATER); }
    public boolean isInWaterOrBubble() { return isInWater(); }
    public BlockState getBlockStateOn() { return level.getBlockState(blockPosition().below()); }

    /** Moves by the given amount; falling stops on top of the first solid block below the feet. */
    public void move(double dx, double dy, double dz) {
        double nx = x + dx;
        double ny = y + dy;
        double nz = z + dz;
        BlockPos below = BlockPos.containing(nx, ny - 1.0E-4, nz);
        BlockState ground = level.getBlockState(below);
        // Checks only the block under the destination, with none of Minecraft's collision along
        // the way.
        boolean landed = dy <= 0 && ground.isSolid();
        if (landed) ny = below.getY() + 1;
        setPos(nx, ny, nz);
        onGround = landed;
        checkFallDamage(dy, landed, ground, below);
    }

    /** Adds up the height fallen; landing resets it. */
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        // Resets without causing fall damage, while Minecraft has the landed-on block apply it
        // first.
        if (onGround) fallDistance = 0.0f;
        else if (y < 0) fallDistance -= (float) y;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        tickCount++;
        // Fire only counts down here, with no burn damage or water putting it out as in Minecraft.
        if (remainingFireTicks > 0) remainingFireTicks--;
        // Freezing has no upper cap here; Minecraft stops at the ticks required to freeze.
        if (level.getBlockState(blockPosition()).is(Blocks.POWDER_SNOW)) ticksFrozen++;
        else ticksFrozen = Math.max(0, ticksFrozen - 2);
    }
}
