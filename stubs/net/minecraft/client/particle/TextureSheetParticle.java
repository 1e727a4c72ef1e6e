// Stand-in for Minecraft's TextureSheetParticle: a square particle showing one sprite.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends Particle {
    protected TextureAtlasSprite sprite;
    /**
     * Fixed here; Minecraft randomises it between 0.1 and 0.2.
     */
    protected float quadSize = 0.1f;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    public void pickSprite(SpriteSet sprites) { sprite = sprites.get(random); }
    public TextureAtlasSprite getSprite() { return sprite; }
}
