// Stand-in for Minecraft's PlayerSkin: the skin texture and arm model.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, Model model) {
    /** Wide arms ("default") or slim arms. */
    public enum Model { WIDE, SLIM }
}
