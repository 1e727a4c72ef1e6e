// The start example: plays the host's part once and prints what the mod made of it.
package standin.host;

import com.example.weathering.WeatheringDataManager;

import java.util.UUID;

import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.block.Blocks;

public final class Example {
    private Example() {}

    public static void main(String[] args) {
        Game game = Game.get();
        ServerPlayer player = game.join("Alex", PlayerSkin.Model.WIDE, Game.skinFile("alex", 0xC68E6A), true);
        game.ground(Blocks.SAND);
        game.level.setRaining(true);
        player.setSprinting(true);
        game.walk(player, 0.2, 0.0, 60);

        player.hurt(new DamageSource(DamageTypes.MOB_ATTACK), 4.0f);
        // Then a weathering command, and a pass through a Create washing fan.
        CommandSourceStack source = player.createCommandSourceStack();
        int result = game.server.getCommands().performPrefixedCommand(source, "/weathering blood");
        game.fan(player);
        game.tick(1);

        UUID uuid = player.getUUID();
        System.out.printf("Weathering of %s: dirt layers [%.5f %.5f %.5f %.5f] (type %d), blood %.3f, wetness %.3f, soot %.3f, frost %.3f%n",
                player.getName().getString(),
                WeatheringDataManager.getDirtLayer(uuid, 0), WeatheringDataManager.getDirtLayer(uuid, 1),
                WeatheringDataManager.getDirtLayer(uuid, 2), WeatheringDataManager.getDirtLayer(uuid, 3),
                WeatheringDataManager.getDirtType(uuid), WeatheringDataManager.getBlood(uuid),
                WeatheringDataManager.getWetness(uuid), WeatheringDataManager.getCharred(uuid), WeatheringDataManager.getFrost(uuid));
        // The messages field belongs to this stub's CommandSourceStack and collects the command's
        // feedback. The game's CommandSourceStack has no such field and sends feedback to the
        // command's output instead.
        System.out.println("/weathering blood -> " + result + ": " + String.join(" | ", source.messages));

        System.out.println("Frame (overlay draws):");
        for (Frame.Draw draw : game.renderFrame()) {
            if (draw.renderType().texture().getNamespace().equals("skin_weathering")) System.out.println("  " + draw);
        }
        System.out.println("First-person right hand:");
        for (Frame.Draw draw : game.renderHand(true)) System.out.println("  " + draw);
    }
}
