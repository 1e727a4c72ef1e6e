/*
 * Client particle for a blood drop: the provider drops the requested velocity and builds a drop at
 * rest, tinted once from the configured blood colour, and the base particle's tick then applies
 * gravity and movement. The drop ends when that tick leaves it on the ground or when its 40-tick
 * lifetime runs out.
 */
package com.example.weathering.client;

import com.example.weathering.WeatheringConfig;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * A small drop in the configured blood colour that falls from rest under gravity and disappears
 * when it lands or its short life ends.
 */
public class BloodDripParticle extends TextureSheetParticle {

    protected BloodDripParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z);
        pickSprite(sprites);
        int color = WeatheringConfig.get().customBloodColor;
        // customBloodColor is read as 0xRRGGBB: for 0xA60707 red is 0xA6/255 ≈ 0.65 and green and
        // blue 0x07/255 ≈ 0.027, and any bits above bit 23 are masked off. The colour is read at
        // spawn, so a config change only tints later drops.
        setColor(((color >> 16) & 0xFF) / 255.0f, ((color >> 8) & 0xFF) / 255.0f, (color & 0xFF) / 255.0f);
        // Every drop starts motionless whatever velocity was requested, so only gravity moves it.
        this.xd = 0.0;
        this.yd = 0.0;
        this.zd = 0.0;
        this.gravity = 0.6f;
        this.quadSize = 0.04f;
        this.lifetime = 40;
    }

    @Override
    public void tick() {
        super.tick();
        // Checked after super.tick() has moved the drop, so it vanishes on the tick it lands
        // instead of lying on the ground until its lifetime ends.
        if (onGround) remove();
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }

    public static class Factory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Factory(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            // The requested xd, yd and zd are not passed on.
            return new BloodDripParticle(level, x, y, z, sprites);
        }
    }
}
