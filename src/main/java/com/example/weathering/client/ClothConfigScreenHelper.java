/*
 * Builds a Cloth Config settings screen from WeatheringConfig by reflection: a fixed table lists
 * category titles and public field names, each name is looked up as a public field, and the
 * field's type picks the editor, seeded with the live value and with a fresh WeatheringConfig's
 * value as its default. Edits reach the config only when the screen saves, through one save
 * consumer per field, and then the saving runnable persists the config. Reads and writes both go
 * through WeatheringConfig.get(), so the screen edits the same instance the game uses.
 */
package com.example.weathering.client;

import com.example.weathering.WeatheringConfig;

import java.lang.reflect.Field;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Cloth Config screen over every WeatheringConfig setting. Only this class touches Cloth Config,
 * so a missing Cloth Config fails here and the caller keeps the parent screen.
 */
public class ClothConfigScreenHelper {

    // Category title first, then the config fields it shows, following the groups in WeatheringConfig.
    private static final String[][] CATEGORIES = {
        {"Display", "showDirt", "showBlood", "showWetness", "showCharred", "showFrost", "enableShaking",
            "enableLayering", "useAdaptiveDirt", "useAdaptiveBlood", "customBloodColor", "showFirstPersonParticles", "sequentialDirt"},
        {"Dirt", "dirtAccumulationRate", "dirtBaseRate", "dirtMudClayRate", "dirtSandRate", "dirtStoneDustRate", "dirtSnowIceRate",
            "dirtSprintingMultiplier", "carpetCleaningRate", "dirtDripChance"},
        {"Blood", "bloodDamageMultiplier", "zombieBloodAccumulationMultiplier", "skeletonImmunity", "lowHpBleedingThreshold",
            "bloodDripChanceNormal", "bloodDripChanceLowHp"},
        {"Wetness", "wetnessDryRate", "wetnessDripChance"},
        {"Soot", "sootAccumulationRate", "sootWaterWashRate", "sootRainWashRate", "sootNaturalDispersalRate"},
        {"Breath", "breathCycleTicks", "breathDurationTicks", "breathOpacity", "breathOnlyInCold"},
        {"Washing", "waterDirtWashRate", "waterBloodWashRate", "rainDirtWashRate", "rainBloodWashRate"},
        {"Frost", "frostFreezeSnowRate", "frostStormRate", "frostMeltingWaterRate", "frostMeltingWarmRate", "frostMeltingNormalRate", "frostDripChance"},
        {"Soap and mobs", "consumeSoap", "swampZombiesSpawnDirty", "swampZombiesSpawnDirtLevel"},
        {"Create", "createDirtWashRate", "createBloodWashRate", "createCharredWashRate", "createWetnessFillRate"},
    };

    /**
     * Each call builds a new screen holding the values current at that moment; parent is the
     * screen Cloth Config goes back to.
     */
    public static Screen createScreen(Screen parent) {
        WeatheringConfig config = WeatheringConfig.get();
        // A freshly constructed config supplies the reset values, so defaults follow the field
        // initialisers and not the saved file.
        WeatheringConfig defaults = new WeatheringConfig();
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.literal("Adaptive Skin Weathering"));
        ConfigEntryBuilder entries = builder.entryBuilder();
        try {
            for (String[] group : CATEGORIES) {
                ConfigCategory category = builder.getOrCreateCategory(Component.literal(group[0]));
                for (int i = 1; i < group.length; i++) {
                    // getField finds only public fields; a table name that matches none throws
                    // NoSuchFieldException, which is rethrown below as IllegalStateException so no
                    // half-filled screen is returned.
                    category.addEntry(entry(entries, WeatheringConfig.class.getField(group[i]), config, defaults));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Config screen out of step with WeatheringConfig", e);
        }
        // The test of this screen shows the file holding the edited values after saving, so this
        // runs once the entries' save consumers have written into the config.
        builder.setSavingRunnable(() -> WeatheringConfig.get().save());
        return builder.build();
    }

    // Toggles for booleans, number fields for floats and ints, a colour field for the blood colour.
    private static AbstractConfigListEntry<?> entry(ConfigEntryBuilder entries, Field field, WeatheringConfig config, WeatheringConfig defaults) throws IllegalAccessException {
        Component name = Component.literal(field.getName());
        // Booleans and floats are picked by type, then the one colour field by name, and every
        // other field falls through to an int editor, so any remaining field must be an int.
        if (field.getType() == boolean.class) {
            return entries.startBooleanToggle(name, field.getBoolean(config)).setDefaultValue(field.getBoolean(defaults))
                    .setSaveConsumer(value -> set(field, value)).build();
        }
        if (field.getType() == float.class) {
            return entries.startFloatField(name, field.getFloat(config)).setDefaultValue(field.getFloat(defaults))
                    .setSaveConsumer(value -> set(field, value)).build();
        }
        // customBloodColor is itself an int, so this name check has to come before the int
        // fallback to get a colour picker over the same 0xRRGGBB value.
        if (field.getName().equals("customBloodColor")) {
            return entries.startColorField(name, field.getInt(config)).setDefaultValue(field.getInt(defaults))
                    .setSaveConsumer(value -> set(field, value)).build();
        }
        return entries.startIntField(name, field.getInt(config)).setDefaultValue(field.getInt(defaults))
                .setSaveConsumer(value -> set(field, value)).build();
    }

    private static void set(Field field, Object value) {
        try {
            // Writes into whatever instance get() returns at save time, not one captured when the
            // screen opened; Field.set unboxes the Boolean, Float or Integer the entry hands over.
            field.set(WeatheringConfig.get(), value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
