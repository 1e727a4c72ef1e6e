/*
 * Holds the tunable settings for the weathering effects as public fields that Gson maps to and
 * from a pretty-printed JSON file in the loader's config directory. get() loads one shared
 * instance on its first call and returns that same object afterwards. load() reads the file,
 * multiplies eight rate fields stored between 0 and 1 by one million, and refills four wash rates
 * that are zero or negative with their defaults. It writes the file back only when one of those
 * changed. If the file is missing, empty or unreadable, a default instance is created and saved
 * instead.
 */
package com.example.weathering;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import net.neoforged.fml.loading.FMLPaths;

public class WeatheringConfig {
    /**
     * Resolved once, when the class is first used, so the loader's config directory must already
     * be known by then.
     */
    private static final File FILE = new File(FMLPaths.CONFIGDIR.get().toFile(), "skin_weathering.json");
    /**
     * Pretty printing keeps the saved JSON readable for hand edits.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Keys absent from the JSON keep these initializer values, because Gson builds the object
     * through the implicit no-argument constructor.
     */
    public boolean showDirt = true;
    public boolean showBlood = true;
    public boolean showWetness = true;
    public boolean showCharred = true;
    public boolean showFrost = true;
    public boolean enableShaking = true;

    public boolean enableLayering = true;
    public boolean useAdaptiveDirt = true;
    public boolean useAdaptiveBlood = true;
    public int customBloodColor = 0xA60707;

    public boolean showFirstPersonParticles = true;
    public boolean sequentialDirt = true;

    public float dirtAccumulationRate = 2.0f;

    // 💡 토양별 더러움 누적 배율 (달리기 시 dirtSprintingMultiplier 추가 적용)
    public float dirtBaseRate = 83.33f;
    /**
     * Rates on this scale are the ones load() checks for old values below 1; for example, a stored
     * 0.00016666 becomes 166.66 after migration.
     */
    public float dirtMudClayRate = 166.66f;
    public float dirtSandRate = 119.05f;
    public float dirtStoneDustRate = 64.10f;
    public float dirtSnowIceRate = 83.33f;
    public float dirtSprintingMultiplier = 1.5f;

    /**
     * Also migrated from below-1 values by load().
     */
    public float carpetCleaningRate = 10000.0f;
    public float dirtDripChance = 0.1f;

    // 💡 피 누적 배율
    public float bloodDamageMultiplier = 1.5f;
    // 💡 구울/좀비 타격 시 피 누적 배율!
    public float zombieBloodAccumulationMultiplier = 0.33f;
    // 💡 스켈레톤 면역 스위치!
    public boolean skeletonImmunity = true;
    // ⚠️ 빈혈 모드 시작 체력 한계치 (30% 설정 적용)
    public float lowHpBleedingThreshold = 0.3f;
    public float bloodDripChanceNormal = 0.08f;
    public float bloodDripChanceLowHp = 0.04f;

    /**
     * Also migrated from below-1 values by load().
     */
    public float wetnessDryRate = 1666.67f;
    public float wetnessDripChance = 0.12f;

    // 💡 그을음 설정
    public float sootAccumulationRate = 0.003f;
    public float sootWaterWashRate = 0.02f;

    // 💡 비에 의한 그을음 정화량
    public float sootRainWashRate = 0.002f;

    // 💡 그을음 자연 소산량
    public float sootNaturalDispersalRate = 160.0f;

    // 💡 호흡 설정
    public int breathCycleTicks = 120; // 약 6초 주기 호흡 재생
    public int breathDurationTicks = 25; // 약 1.25초간 호흡 모션 유지
    public float breathOpacity = 0.65f; // 호흡 입김 투명도 배율 (65%)
    public boolean breathOnlyInCold = true; // 찬 공기 환경에서만 호흡이 발생하도록 제한

    // 💡 물(침수) 및 빗물 정화량
    public float waterDirtWashRate = 5000.0f;
    public float waterBloodWashRate = 5000.0f;
    public float rainDirtWashRate = 1667.0f;
    public float rainBloodWashRate = 1000.0f;

    // 💡 성에 설정
    public float frostFreezeSnowRate = 12000.0f;    // 눈 오는 실외에서의 성에 누적 배율
    public float frostStormRate = 200.0f;          // 폭풍 시 성에 배율
    public float frostMeltingWaterRate = 50000.0f;   // 물 속에서 성에가 녹는 배율
    public float frostMeltingWarmRate = 5000.0f;    // 따뜻한 곳 근처에서 성에가 녹는 배율
    public float frostMeltingNormalRate = 1000.0f;   // 일반 환경에서 성에가 녹는 배율

    public float frostDripChance = 0.08f;

    public boolean consumeSoap = false;
    public boolean swampZombiesSpawnDirty = true;
    public float swampZombiesSpawnDirtLevel = 1.0f;

    // 💡 세척/적심 배율 설정
    public float createDirtWashRate = 0.04f;
    public float createBloodWashRate = 0.035f;
    public float createCharredWashRate = 0.05f;
    public float createWetnessFillRate = 0.06f;

    /**
     * Cached result of load(); it stays null until the first get().
     */
    private static WeatheringConfig instance;

    public static WeatheringConfig get() {
        // Only the first call touches the file, so later edits to the file are not seen until this
        // field is reset or the game restarts.
        if (instance == null) instance = load();
        return instance;
    }

    private static WeatheringConfig load() {
        if (FILE.exists()) {
            try (FileReader reader = new FileReader(FILE)) {
                // Gson returns null for an empty file, and that case falls through to the defaults
                // below.
                WeatheringConfig config = GSON.fromJson(reader, WeatheringConfig.class);
                if (config != null) {
                    // 💡 [자동 마이그레이션] 1 미만으로 저장된 구버전 배율은 100만 배로 환산
                    boolean migrated = false;
                    // Only values strictly between 0 and 1 are rescaled; zero and negatives are
                    // left alone, and values of 1 or more count as already on the new scale.
                    if (config.dirtBaseRate > 0 && config.dirtBaseRate < 1.0f) {
                        config.dirtBaseRate *= 1000000.0f;
                        migrated = true;
                    }
                    if (config.dirtMudClayRate > 0 && config.dirtMudClayRate < 1.0f) {
                        config.dirtMudClayRate *= 1000000.0f;
                        migrated = true;
                    }
                    if (config.dirtSandRate > 0 && config.dirtSandRate < 1.0f) {
                        config.dirtSandRate *= 1000000.0f;
                        migrated = true;
                    }
                    if (config.dirtStoneDustRate > 0 && config.dirtStoneDustRate < 1.0f) {
                        config.dirtStoneDustRate *= 1000000.0f;
                        migrated = true;
                    }
                    if (config.dirtSnowIceRate > 0 && config.dirtSnowIceRate < 1.0f) {
                        config.dirtSnowIceRate *= 1000000.0f;
                        migrated = true;
                    }
                    if (config.carpetCleaningRate > 0 && config.carpetCleaningRate < 1.0f) {
                        config.carpetCleaningRate *= 1000000.0f;
                        migrated = true;
                    }
                    if (config.wetnessDryRate > 0 && config.wetnessDryRate < 1.0f) {
                        config.wetnessDryRate *= 1000000.0f;
                        migrated = true;
                    }
                    if (config.sootNaturalDispersalRate > 0 && config.sootNaturalDispersalRate < 1.0f) {
                        config.sootNaturalDispersalRate *= 1000000.0f;
                        migrated = true;
                    }

                    // 💡 0 이하인 정화량 항목은 기본값으로 채워주기
                    if (config.waterDirtWashRate <= 0) { config.waterDirtWashRate = 5000.0f; migrated = true; }
                    // These checks use <= 0, so a 0 written in the file for any of the four wash
                    // rates is replaced with its default on every load.
                    if (config.waterBloodWashRate <= 0) { config.waterBloodWashRate = 5000.0f; migrated = true; }
                    if (config.rainDirtWashRate <= 0) { config.rainDirtWashRate = 1667.0f; migrated = true; }
                    if (config.rainBloodWashRate <= 0) { config.rainBloodWashRate = 1000.0f; migrated = true; }

                    // Saving writes every field, so keys missing from an older file are also
                    // added, but only on loads where something was migrated.
                    if (migrated) config.save(); // 변경된 수치를 파일에 즉시 덮어씀!
                    return config;
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        // Reached when the file is missing, parses to null, or any exception was caught above, so
        // a file that fails to parse is overwritten with defaults.
        WeatheringConfig newConfig = new WeatheringConfig();
        newConfig.save();
        return newConfig;
    }

    public void save() {
        // Gson skips the static fields FILE, GSON and instance and writes only the settings;
        // errors are printed and not rethrown, so callers cannot tell whether the write failed.
        try (FileWriter writer = new FileWriter(FILE)) { GSON.toJson(this, writer); }
        catch (Exception e) { e.printStackTrace(); }
    }
}
