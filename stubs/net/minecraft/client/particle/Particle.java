// Stand-in for Minecraft's Particle: position, motion, gravity, lifetime and colour; falls until it lands.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected float gravity;
    protected int lifetime;
    protected int age;
    protected float rCol = 1.0f;
    protected float gCol = 1.0f;
    protected float bCol = 1.0f;
    protected float alpha = 1.0f;
    protected boolean onGround;
    protected boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.lifetime = (int) (4.0f / (random.nextFloat() * 0.9f + 0.1f));
    }

    public abstract ParticleRenderType getRenderType();

    public void tick() {
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        // Unlike Minecraft's Particle, motion is not cut further on the ground, and when falling
        // only the block at the new position is tested, with no other collision.
        xd *= 0.98;
        yd *= 0.98;
        zd *= 0.98;
    }

    /** Moves, stopping on top of a solid block. */
    public void move(double dx, double dy, double dz) {
        double ny = y + dy;
        BlockPos below = BlockPos.containing(x + dx, ny, z + dz);
        if (dy < 0 && level.getBlockState(below).isSolid()) {
            ny = below.getY() + 1;
            yd = 0;
            onGround = true;
        }
        x += dx;
        y = ny;
        z += dz;
    }

    public void setColor(float r, float g, float b) {
        rCol = r;
        gCol = g;
        bCol = b;
    }

    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }
    public double getY() { return y; }
    public float[] getColor() { return new float[] {rCol, gCol, bCol, alpha}; }
}
