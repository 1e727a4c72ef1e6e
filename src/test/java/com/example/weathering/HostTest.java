package com.example.weathering;

import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeEach;

import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.server.level.ServerPlayer;
import standin.host.Game;

/** Each test starts in a new world of the one loaded game, with default settings in memory. */
abstract class HostTest {
    protected final Game game = Game.get();

    @BeforeEach
    void newWorld() throws ReflectiveOperationException {
        setConfig(new WeatheringConfig());
        game.newWorld();
    }

    /** Replaces the loaded settings; null makes the next get() read the file as at game start. */
    static void setConfig(WeatheringConfig config) throws ReflectiveOperationException {
        Field instance = WeatheringConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, config);
    }

    /** An op who joins and is seen once, so that the next ticks measure against a baseline. */
    protected ServerPlayer joinPlayer() {
        ServerPlayer player = game.join("Tester", PlayerSkin.Model.WIDE, null, true);
        game.tick(1);
        return player;
    }
}
