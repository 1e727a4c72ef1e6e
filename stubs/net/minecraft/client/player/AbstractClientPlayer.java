// Stand-in for Minecraft's client-side player, with its skin.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;

public class AbstractClientPlayer extends Player {
    private final PlayerSkin skin;

    public AbstractClientPlayer(ClientLevel level, UUID uuid, String name, PlayerSkin skin) {
        super(level, uuid, name);
        this.skin = skin;
    }

    /**
     * Fixed at construction; Minecraft's looks it up per call.
     */
    public PlayerSkin getSkin() { return skin; }
}
