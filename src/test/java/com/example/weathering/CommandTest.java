/*
 * Tests of the /weathering commands: each runs a command string as a chosen command source and
 * checks the result code, the player's stored weathering data, the shared config and the feedback
 * collected on the source. A result of 1 means the command ran, 0 that it was refused, so refused
 * commands must also leave data and config unchanged.
 */
package com.example.weathering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;

class CommandTest extends HostTest {

    private int run(CommandSourceStack source, String command) {
        // performPrefixedCommand accepts the leading slash, and its int result is what the
        // assertions compare.
        return game.server.getCommands().performPrefixedCommand(source, command);
    }

    private String lastMessage(CommandSourceStack source) {
        // Throws IndexOutOfBoundsException if the source has received no message yet.
        return source.messages.get(source.messages.size() - 1);
    }

    @Test
    void j14WeatheringCommandsDoWhatTheySay() throws Exception {
        ServerPlayer player = joinPlayer();
        UUID id = player.getUUID();
        CommandSourceStack source = player.createCommandSourceStack();

        assertEquals(1, run(source, "/weathering dirt"));
        assertEquals(1.0f, WeatheringDataManager.getDirt(id));
        // /weathering dirt also rolls a mask seed, which the feedback names after a '#'.
        assertTrue(lastMessage(source).contains("#" + WeatheringDataManager.getDirtMaskIndex(id)), "the message names the rolled seed");
        assertEquals(1, run(source, "/weathering blood"));
        assertEquals(1.0f, WeatheringDataManager.getBlood(id));
        assertEquals(1, run(source, "/weathering clear"));
        assertEquals(0.0f, WeatheringDataManager.getDirt(id));
        assertEquals(0.0f, WeatheringDataManager.getBlood(id));

        run(source, "/weathering shake disable");
        assertTrue(WeatheringDataManager.isShakeDisabled(id));
        run(source, "/weathering shake enable");
        assertFalse(WeatheringDataManager.isShakeDisabled(id));
        // The reply prints the value with two decimals, so 0.25 ends the message as "0.25".
        run(source, "/weathering shake 0.25");
        assertEquals(0.25f, WeatheringDataManager.getShakeIntensity(id));
        assertTrue(lastMessage(source).endsWith(String.format("%.2f", 0.25f)));
        // A negative intensity is accepted and stored as given.
        run(source, "/weathering shake -1");
        assertEquals(-1.0f, WeatheringDataManager.getShakeIntensity(id));
        run(source, "/weathering breath disable");
        assertTrue(WeatheringDataManager.isBreathingDisabled(id));
        run(source, "/weathering breath enable");
        assertFalse(WeatheringDataManager.isBreathingDisabled(id));

        // Setting the rate changes the shared config and writes skin_weathering.json, checked as
        // raw text; the bare form reports the value and "default" restores 2.0.
        assertEquals(1, run(source, "/weathering rate 5"));
        assertEquals(5.0f, WeatheringConfig.get().dirtAccumulationRate);
        Path file = FMLPaths.CONFIGDIR.get().resolve("skin_weathering.json");
        assertTrue(Files.readString(file).contains("\"dirtAccumulationRate\": 5.0"), "saved");
        run(source, "/weathering rate");
        assertTrue(lastMessage(source).endsWith("5.0"));
        run(source, "/weathering rate default");
        assertEquals(2.0f, WeatheringConfig.get().dirtAccumulationRate);
    }

    @Test
    void commandsNeedOpPlayerCommandsFailFromTheConsoleAndBoundsHold() {
        ServerPlayer player = joinPlayer();
        // Permission level 0 is refused: result 0 and no dirt added.
        CommandSourceStack notOp = new CommandSourceStack(player, 0);
        assertEquals(0, run(notOp, "/weathering dirt"));
        assertEquals(0.0f, WeatheringDataManager.getDirt(player.getUUID()));

        // A console source has no player and level 4: player commands fail, while the server-wide
        // rate is accepted.
        CommandSourceStack console = new CommandSourceStack(null, 4);
        assertEquals(0, run(console, "/weathering blood"));
        assertEquals(1, run(console, "/weathering rate 3"), "the rate is server-wide and works from the console");

        CommandSourceStack op = player.createCommandSourceStack();
        // 1.5 is above the allowed shake range and 1001 above the rate range; both return 0,
        // leaving intensity at -1.0 and the rate at the 3 set from the console.
        assertEquals(0, run(op, "/weathering shake 1.5"));
        assertEquals(-1.0f, WeatheringDataManager.getShakeIntensity(player.getUUID()));
        assertEquals(0, run(op, "/weathering rate 1001"));
        assertEquals(3.0f, WeatheringConfig.get().dirtAccumulationRate);
    }
}
