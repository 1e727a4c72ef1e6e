/*
 * Renders frames and the first-person hand through Game, then inspects the recorded Frame.Draw
 * list. The tests check overlay shells, their alpha, tint and scale, which model parts are
 * visible, and the shiver roll on the shared PlayerModel. draws narrows a frame to one mask
 * texture at one exact scale, which is how shells are told apart: 1.002 for wetness, 1.003 for
 * frost, 1.004 plus 0.0003 for each later dirt shell, 1.005 for blood and 1.01 for registered
 * effects. alphas reduces matched draws to their distinct alpha values, so parts drawn alike count
 * once.
 */
package com.example.weathering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.example.weathering.api.SkinEffect;
import com.example.weathering.api.SkinEffectManager;
import com.example.weathering.client.SkinColorCache;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import standin.host.Frame;
import standin.host.Game;

class RenderTest extends HostTest {
    /**
     * Matched as substrings of each draw's texture. Wetness, frost and dirt all use the dirt mask
     * and differ only in scale.
     */
    private static final String DIRT_MASK = "textures_dirt/dirt_mask.png";
    private static final String BLOOD_MASK = "textures_blood/blood_mask.png";

    private static List<Frame.Draw> draws(List<Frame.Draw> frame, String texture, float scale) {
        // Scale is compared with exact float equality, so callers must write the same arithmetic,
        // such as 1.004f + 0.0003f for the second dirt shell.
        return frame.stream().filter(d -> d.renderType().texture().toString().contains(texture) && d.scale() == scale).toList();
    }

    private static boolean any(List<Frame.Draw> frame, Predicate<Frame.Draw> test) {
        return frame.stream().anyMatch(test);
    }

    private static Set<Integer> alphas(List<Frame.Draw> draws) {
        return draws.stream().map(Frame.Draw::alpha).collect(Collectors.toSet());
    }

    private PlayerModel<AbstractClientPlayer> model(PlayerSkin.Model skin) {
        // One PlayerModel per skin model serves every player drawn with it, so part visibility,
        // scale and roll read here are whatever the last draw left.
        return ((PlayerRenderer) game.skinRenderers.get(skin)).getModel();
    }

    @Test
    void j21OverlaysOnPlayersAndZombies() {
        SkinEffect glow = NetworkTest.registerEffect(SkinEffect.BlendMode.GLOW, false, List.of());
        ServerPlayer player = joinPlayer();
        UUID id = player.getUUID();
        WeatheringDataManager.setDirtLayer(id, 0, 0.6f);
        WeatheringDataManager.setBlood(id, 0.5f);
        WeatheringDataManager.setWetness(id, 0.5f);
        WeatheringDataManager.setFrost(id, 0.5f);
        SkinEffectManager.setIntensity(player, glow.getId(), 0.8f);
        Zombie zombie = game.spawn(new Zombie(game.level), 3.5, 65.0, 0.5);
        WeatheringDataManager.setBlood(zombie.getUUID(), 1.0f);
        Husk husk = game.spawn(new Husk(game.level), -3.5, 65.0, 0.5);
        WeatheringDataManager.setDirtLayer(husk.getUUID(), 1, 0.3f);

        List<Frame.Draw> frame = game.renderFrame();
        // 0.5 wetness × 0.45 × 255 = 57.375, which gives 57. Frost 0.5 × 0.85 × 255 = 108.375,
        // which gives 108.
        assertEquals(Set.of(57), alphas(draws(frame, DIRT_MASK, 1.002f)), "wetness at 45% of its level");
        assertEquals(Set.of(108), alphas(draws(frame, DIRT_MASK, 1.003f)), "frost at 85%");
        // The 0.6 of soil is drawn as two stages, one at the full 255 and one at 102, which is 0.4
        // × 255.
        assertEquals(Set.of(255, 102), alphas(draws(frame, DIRT_MASK, 1.004f)), "player's soil stages for 0.6 in the first shell");
        // The husk's dirt is set in layer 1 only, yet it is drawn in the second shell at 1.004 +
        // 0.0003.
        assertFalse(draws(frame, DIRT_MASK, 1.004f + 0.0003f).isEmpty(), "husk's sand layer in the second shell");
        // The zombie's blood at 1.0 is drawn at 255 in dark red. The player's 0.5 blood gives
        // alpha 127 in some other colour.
        assertTrue(any(draws(frame, BLOOD_MASK, 1.005f), d -> (d.argb() & 0xFFFFFF) == 0x590505 && d.alpha() == 255), "zombie blood is dark red");
        assertTrue(any(draws(frame, BLOOD_MASK, 1.005f), d -> d.alpha() == 127 && (d.argb() & 0xFFFFFF) != 0x590505), "player blood");
        // The glow effect at 0.8 intensity uses the eyes render type at alpha 204, which is 0.8 ×
        // 255. It is drawn on the jacket, so it covers the outer layer too.
        assertTrue(any(frame, d -> d.renderType().name().equals("eyes") && d.renderType().texture().equals(glow.getMaskTextures().get(0))
                && d.scale() == 1.01f && d.alpha() == 204 && d.part().equals("jacket")), "glowing effect over the whole model");
    }

    @Test
    void dirtWashFadesFromItsPeakAndSingleModeMergesTheLayers() {
        ServerPlayer player = joinPlayer();
        UUID id = player.getUUID();
        WeatheringDataManager.setDirtLayer(id, 0, 0.6f);
        // This frame records 0.6 as the dirt's peak. Lowering it to 0.3 then draws the peak's
        // stages at half strength, so the brightest alpha is 127.
        game.renderFrame();
        WeatheringDataManager.setDirtLayer(id, 0, 0.3f);
        assertEquals(127, alphas(draws(game.renderFrame(), DIRT_MASK, 1.004f)).stream().mapToInt(Integer::intValue).max().orElse(0),
                "half washed: the peak's stages at half strength");

        WeatheringDataManager.setDirtLayer(id, 1, 0.4f);
        List<Frame.Draw> layered = game.renderFrame();
        assertFalse(draws(layered, DIRT_MASK, 1.004f + 0.0003f).isEmpty(), "each layer in its own shell");
        // With layering off, the 0.3 of layer 0 and 0.4 of layer 1 are drawn together in the first
        // shell, and no second shell is drawn.
        WeatheringConfig.get().enableLayering = false;
        List<Frame.Draw> single = game.renderFrame();
        assertTrue(draws(single, DIRT_MASK, 1.004f + 0.0003f).isEmpty());
        assertTrue(alphas(draws(single, DIRT_MASK, 1.004f)).contains(204), "one shell for the 0.7 total");

        // The clear command returns 1 on success. The tick lets the clear take effect before fresh
        // dirt is set.
        assertEquals(1, game.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/weathering clear"));
        game.tick(1);
        WeatheringDataManager.setDirtLayer(id, 0, 0.2f);
        assertEquals(Set.of(204), alphas(draws(game.renderFrame(), DIRT_MASK, 1.004f)), "cleared: fresh dirt starts a new peak");
    }

    @Test
    void slimPlayersGetSlimEffectMasks() {
        // Joined directly with the slim model, and ticked once so the login sync has already gone
        // out.
        ServerPlayer player = game.join("Slim", PlayerSkin.Model.SLIM, null, true);
        game.tick(1);
        // Registered after the login's registry sync, which carries no slim masks.
        ResourceLocation slimMask = ResourceLocation.fromNamespaceAndPath("othermod", "textures/slim.png");
        SkinEffect effect = NetworkTest.registerEffect(SkinEffect.BlendMode.TRANSLUCENT, false, List.of(slimMask));
        SkinEffectManager.setIntensity(player, effect.getId(), 1.0f);
        List<Frame.Draw> frame = game.renderFrame();
        assertTrue(any(frame, d -> d.renderType().texture().equals(slimMask) && d.renderType().name().equals("entity_translucent")));
        // The wide mask must not be drawn for the slim player.
        assertFalse(any(frame, d -> d.renderType().texture().equals(effect.getMaskTextures().get(0))));
    }

    @Test
    void breathSteamOnlyInTheColdAndNotWhenDisabled() {
        // Breath steam shows up as plain white vertex draws, not as a skin-part overlay.
        Predicate<Frame.Draw> steam = d -> d.part().equals("vertex") && d.renderType().texture().getPath().equals("textures/misc/white.png");
        ServerPlayer player = joinPlayer();
        assertFalse(any(game.renderFrame(), steam), "warm air");
        // The snowy_plains biome at temperature 0.0 is cold enough for steam, while the default
        // biome of a new world is not.
        game.level.setBiome(Game.biome("snowy_plains", 0.0f));
        assertTrue(any(game.renderFrame(), steam));
        WeatheringDataManager.setBreathingDisabled(player.getUUID(), true);
        assertFalse(any(game.renderFrame(), steam));
    }

    @Test
    void j20SkinToneFromTheDownloadedSkinTintsDirtAndBlood() {
        // Two players whose skins differ only in face colour must get different dirt tints and
        // different blood tints on the body.
        int[] dark = tints("dark", 0x3B2414);
        int[] light = tints("light", 0xF0D0B0);
        assertNotEquals(dark[0], light[0], "dirt tint");
        assertNotEquals(dark[1], light[1], "blood tint");
    }

    /** The body's dirt and blood colours of a player with this face colour. */
    private int[] tints(String name, int faceRgb) {
        // Starting a new world leaves this as the only player, so game.client.player is the one
        // just joined.
        game.newWorld();
        ServerPlayer player = game.join(name, PlayerSkin.Model.WIDE, Game.skinFile(name, faceRgb), true);
        game.tick(1);
        SkinColorCache.ColorData colors = SkinColorCache.getColors(game.client.player.getSkin().texture());
        // The cache takes the face colour's channels as fractions, so red is the top byte over 255
        // and blue the low byte over 255.
        assertEquals(((faceRgb >> 16) & 0xFF) / 255.0f, colors.r, 1e-6f);
        assertEquals((faceRgb & 0xFF) / 255.0f, colors.b, 1e-6f);
        WeatheringDataManager.setDirtLayer(player.getUUID(), 0, 0.3f);
        WeatheringDataManager.setBlood(player.getUUID(), 0.5f);
        List<Frame.Draw> frame = game.renderFrame();
        Predicate<Frame.Draw> body = d -> d.part().equals("body");
        // The first body draw in each shell gives the tint. Its alpha byte is masked off to
        // compare colour only.
        int dirt = draws(frame, DIRT_MASK, 1.004f).stream().filter(body).findFirst().orElseThrow().argb() & 0xFFFFFF;
        int blood = draws(frame, BLOOD_MASK, 1.005f).stream().filter(body).findFirst().orElseThrow().argb() & 0xFFFFFF;
        return new int[] {dirt, blood};
    }

    @Test
    void j22FirstPersonArmGetsOverlaysAndHidesSleevesUnderAnOuterLayerEffect() {
        SkinEffect hiding = NetworkTest.registerEffect(SkinEffect.BlendMode.TRANSLUCENT, true, List.of());
        ServerPlayer player = joinPlayer();
        WeatheringDataManager.setBlood(player.getUUID(), 0.5f);
        WeatheringDataManager.setDirtLayer(player.getUUID(), 0, 0.5f);
        // In first person, blood is drawn on just the right arm and right sleeve. The dirt shell
        // is drawn at 1.0041, and the sleeve stays visible at first.
        List<Frame.Draw> hand = game.renderHand(true);
        assertEquals(Set.of("right_arm", "right_sleeve"), draws(hand, BLOOD_MASK, 1.005f).stream().map(Frame.Draw::part).collect(Collectors.toSet()));
        assertFalse(draws(hand, DIRT_MASK, 1.0041f).isEmpty(), "dirt layer in the first slot shell");
        assertTrue(any(hand, d -> d.part().equals("right_sleeve") && d.visible()));

        // An outer-layer-hiding effect at only 0.06 hides the sleeve. The sleeve's skin draw is
        // still recorded but marked not visible. The shared model's left sleeve is hidden too.
        SkinEffectManager.setIntensity(player, hiding.getId(), 0.06f);
        assertTrue(any(game.renderHand(true), d -> d.part().equals("right_sleeve") && !d.visible() && d.renderType().name().equals("entity_translucent")
                && d.renderType().texture().getPath().startsWith("skins/")));
        assertFalse(model(PlayerSkin.Model.WIDE).leftSleeve.visible, "both sleeves");
    }

    @Test
    void j23OuterLayersShrinkWithTheEffectVanishNearFullAndComeBackAfterTheDraw() {
        SkinEffect hiding = NetworkTest.registerEffect(SkinEffect.BlendMode.TRANSLUCENT, true, List.of());
        ServerPlayer player = joinPlayer();
        Predicate<Frame.Draw> skinJacket = d -> d.part().equals("jacket") && d.renderType().name().equals("entity_cutout_no_cull");
        // At 0.5 intensity, the jacket's own skin draw is scaled to 0.5 and still shown. At 0.96
        // it is hidden.
        SkinEffectManager.setIntensity(player, hiding.getId(), 0.5f);
        Frame.Draw jacket = game.renderFrame().stream().filter(skinJacket).findFirst().orElseThrow();
        assertEquals(0.5f, jacket.scale());
        assertTrue(jacket.visible());
        SkinEffectManager.setIntensity(player, hiding.getId(), 0.96f);
        assertFalse(game.renderFrame().stream().filter(skinJacket).findFirst().orElseThrow().visible());
        // After drawing, the shared model is back to visible parts at scale 1.0, so the next
        // player drawn with it is not affected.
        PlayerModel<AbstractClientPlayer> model = model(PlayerSkin.Model.WIDE);
        assertTrue(model.jacket.visible && model.hat.visible, "restored for the next player");
        assertEquals(1.0f, model.jacket.xScale);
    }

    @Test
    void j24SnowOrACustomShakeMakesPlayersShiver() {
        ServerPlayer player = joinPlayer();
        UUID id = player.getUUID();
        PlayerModel<AbstractClientPlayer> model = model(PlayerSkin.Model.WIDE);
        game.renderFrame();
        assertEquals(0.0f, model.head.zRot);
        // A full layer 3, the snow layer, makes the head, body and legs roll away from 0.
        WeatheringDataManager.setDirtLayer(id, 3, 1.0f);
        game.renderFrame();
        assertNotEquals(0.0f, model.head.zRot);
        assertNotEquals(0.0f, model.body.zRot);
        assertNotEquals(0.0f, model.leftLeg.zRot);

        // Switching shake off for the entity sets the roll back to 0 instead of leaving the last
        // value.
        WeatheringDataManager.setShakeDisabled(id, true);
        game.renderFrame();
        assertEquals(0.0f, model.head.zRot, "disabled: the roll is reset");
        WeatheringDataManager.setShakeDisabled(id, false);

        // A plain item in each of the four armour slots, after one tick, stops the shiver even
        // though the snow layer is still full.
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            player.setItemSlot(slot, new ItemStack(new Item(), 1));
        }
        game.tick(1);
        game.renderFrame();
        assertEquals(0.0f, model.head.zRot, "full armour keeps out the cold");
    }

    @Test
    void customShakeOverridesSnowAndTheShakeSwitchInTheConfig() {
        ServerPlayer player = joinPlayer();
        PlayerModel<AbstractClientPlayer> model = model(PlayerSkin.Model.WIDE);
        // A custom shake intensity rolls the head without any snow. Turning enableShaking off in
        // the config stops it.
        WeatheringDataManager.setShakeIntensity(player.getUUID(), 0.5f);
        game.renderFrame();
        assertNotEquals(0.0f, model.head.zRot, "custom shake without snow");
        WeatheringConfig.get().enableShaking = false;
        game.renderFrame();
        assertEquals(0.0f, model.head.zRot);
    }
}
