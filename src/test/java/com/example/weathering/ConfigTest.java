/*
 * Tests of WeatheringConfig's file handling and its Cloth Config screen. Each test writes or
 * deletes skin_weathering.json in the config folder and clears the cached instance, so the next
 * get() loads as at game start, then checks the loaded values and what was written back. The
 * AfterEach hook deletes the file so no test sees another's content.
 */
package com.example.weathering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.loading.FMLPaths;

class ConfigTest extends HostTest {
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("skin_weathering.json");

    /** As at game start: the next get() reads (or writes) the file. */
    private static WeatheringConfig startWith(String json) throws ReflectiveOperationException, IOException {
        // Null means no file at all, so the first get() must create one with the defaults.
        if (json == null) Files.deleteIfExists(FILE);
        else Files.writeString(FILE, json);
        // Clearing the cached instance makes get() load the file again instead of returning the
        // config an earlier test loaded.
        setConfig(null);
        return WeatheringConfig.get();
    }

    private static JsonObject file() throws IOException {
        return JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
    }

    @AfterEach
    void removeFile() throws IOException {
        Files.deleteIfExists(FILE);
    }

    @Test
    void j2FirstStartWritesDefaultsAndALaterStartReadsTheFile() throws Exception {
        WeatheringConfig defaults = startWith(null);
        assertEquals(83.33f, defaults.dirtBaseRate);
        assertEquals(83.33f, file().get("dirtBaseRate").getAsFloat());
        assertEquals(0xA60707, file().get("customBloodColor").getAsInt());

        WeatheringConfig read = startWith("{\"consumeSoap\": true, \"dirtSandRate\": 200.0}");
        assertTrue(read.consumeSoap);
        assertEquals(200.0f, read.dirtSandRate);
        assertEquals(1.5f, read.bloodDamageMultiplier, "missing keys keep their defaults");
        // Missing keys are filled in memory only: with nothing migrated or reset the file is not
        // rewritten, so bloodDamageMultiplier stays absent from it.
        assertFalse(file().has("bloodDamageMultiplier"), "nothing to migrate: the file is left as it is");
        // get() keeps returning the loaded instance until it is cleared.
        assertSame(read, WeatheringConfig.get());
    }

    @Test
    void oldFractionRatesAreMigratedAndNonPositiveWashRatesReset() throws Exception {
        // Old-scale rates are positive values below 1 and are multiplied by 1,000,000, e.g.
        // 0.00008333 becomes 83.33; the zero and negative water and rain wash rates are reset to
        // their defaults.
        WeatheringConfig config = startWith("{\"dirtBaseRate\": 0.00008333, \"wetnessDryRate\": 1.0, \"carpetCleaningRate\": 0.0,"
                + " \"waterDirtWashRate\": 0.0, \"rainBloodWashRate\": -3.0, \"sootWaterWashRate\": 0.0}");
        assertEquals(83.33f, config.dirtBaseRate, 1e-3f);
        assertEquals(1.0f, config.wetnessDryRate, "1 and above is already the new scale");
        assertEquals(0.0f, config.carpetCleaningRate, "zero is not migrated");
        assertEquals(5000.0f, config.waterDirtWashRate);
        assertEquals(1000.0f, config.rainBloodWashRate);
        // The soot wash rate keeps its 0 because the reset covers only the four water and rain
        // wash rates.
        assertEquals(0.0f, config.sootWaterWashRate, "only the four water and rain wash rates are reset");
        // Because a value was migrated or reset, the file is rewritten with the corrected values.
        assertEquals(83.33f, file().get("dirtBaseRate").getAsFloat(), 1e-3f, "rewritten");
        assertEquals(5000.0f, file().get("waterDirtWashRate").getAsFloat());
    }

    @Test
    void aBrokenFileGivesDefaultsAndIsReplaced() throws Exception {
        // Unparseable JSON gives the defaults, and the file is overwritten with them.
        WeatheringConfig config = startWith("{ this is not json");
        assertEquals(2.0f, config.dirtAccumulationRate);
        assertEquals(2.0f, file().get("dirtAccumulationRate").getAsFloat());
    }

    @Test
    void j27ModsListConfigButtonOpensTheClothScreenAndSavingWritesTheFile() throws Exception {
        startWith(null);
        Screen parent = new Screen(Component.literal("Mods"));
        ConfigBuilder.ConfigScreen screen = assertInstanceOf(ConfigBuilder.ConfigScreen.class, game.openConfigScreen(parent));
        // The same parent instance must come back so closing the screen returns to the mods list.
        assertSame(parent, screen.getParent());

        @SuppressWarnings("unchecked")
        AbstractConfigListEntry<Boolean> soap = (AbstractConfigListEntry<Boolean>) screen.entry("consumeSoap");
        assertFalse(soap.getValue());
        // setValue changes only the entry; the config field and the file change at saveAll, which
        // runs each save consumer and then saves.
        soap.setValue(true);
        @SuppressWarnings("unchecked")
        AbstractConfigListEntry<Integer> color = (AbstractConfigListEntry<Integer>) screen.entry("customBloodColor");
        color.setValue(0x112233);
        assertFalse(WeatheringConfig.get().consumeSoap, "nothing changes before saving");
        screen.saveAll();
        assertTrue(WeatheringConfig.get().consumeSoap);
        assertEquals(0x112233, WeatheringConfig.get().customBloodColor);
        assertTrue(file().get("consumeSoap").getAsBoolean());
    }

    @Test
    void theScreenShowsEverySettingWithItsDefault() {
        ConfigBuilder.ConfigScreen screen = (ConfigBuilder.ConfigScreen) game.openConfigScreen(new Screen(Component.literal("Mods")));
        WeatheringConfig defaults = new WeatheringConfig();
        // Walks every public instance field, so each one must appear on the screen with a default
        // equal to a fresh instance's value.
        for (Field field : WeatheringConfig.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            AbstractConfigListEntry<?> entry = screen.entry(field.getName());
            try {
                // field.get boxes the primitive, so it compares equal to the entry's boxed
                // default, e.g. Float 2.0 against Float 2.0.
                assertEquals(field.get(defaults), entry.getDefaultValue(), field.getName());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }
}
