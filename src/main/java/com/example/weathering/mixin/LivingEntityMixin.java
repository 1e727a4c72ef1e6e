package com.example.weathering.mixin;

import com.example.weathering.WeatheringDataManager;
import com.example.weathering.network.WeatheringNetworking;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public class LivingEntityMixin {

    /**
     * With require = 0, loading does not fail if this injection point is absent; the handler then
     * simply never runs.
     */
    @Inject(method = "checkFallDamage", at = @At("HEAD"), require = 0)
    private void onCheckFallDamage(double yDifference, boolean onGround, BlockState state, BlockPos pos, CallbackInfo ci) {
        LivingEntity entity = (LivingEntity) (Object) this;
        if (entity.level().isClientSide()) return;

        // Если сущность упала и коснулась земли (высота падения больше 3 блоков)
        if (onGround && entity.fallDistance > 3.0f) {
            UUID uuid = entity.getUUID();
            // Matching uses substrings of the block's description id, so "sandstone" matches both
            // "sand" and "stone".
            String blockId = state.getBlock().getDescriptionId().toLowerCase();
            
            // Определяем тип блока, в который "влетела" сущность
            boolean isMuddy = blockId.contains("dirt") || blockId.contains("grass") || blockId.contains("mud") 
                    || blockId.contains("clay") || blockId.contains("podzol") || blockId.contains("mycelium")
                    || blockId.contains("farmland") || blockId.contains("root") || blockId.contains("moss");
            boolean isSandy = blockId.contains("sand");
            boolean isSnowy = blockId.contains("snow") || blockId.contains("ice");
            boolean isDusty = blockId.contains("stone") || blockId.contains("gravel") || blockId.contains("slate");
            
            int dirtType = -1;
            // The order of this chain sets priority: muddy, then sandy, then dusty, then snowy. A
            // block matching several words takes the first type.
            if (isMuddy) dirtType = 0;
            else if (isSandy) dirtType = 1;
            else if (isDusty) dirtType = 2;
            else if (isSnowy) dirtType = 3;

            if (dirtType >= 0) {
                // Получаем биом, в котором находится сущность, для определения "местной" грязи/цвета
                Holder<Biome> biome = entity.level().getBiome(entity.blockPosition());
                // A biome without a registry key gives an empty path and biomeType 0.
                ResourceLocation biomeId = biome.unwrapKey().map(key -> key.location()).orElse(null);
                String biomePath = biomeId != null ? biomeId.getPath().toLowerCase() : "";
                int biomeType = 0;
                if (biomePath.contains("swamp") || biomePath.contains("mangrove")) {
                    biomeType = 1; // Болотная грязь
                } else if (biomePath.contains("jungle")) {
                    biomeType = 2; // Джунглевая/Листовая подстилка
                } else if (biomePath.contains("taiga") || biomePath.contains("snowy") || biomePath.contains("cold") || biomePath.contains("frozen") || biomePath.contains("ice")) {
                    biomeType = 3; // Холодная/Мерзлая земля
                } else if (biomePath.contains("badlands") || biomePath.contains("mesa")) {
                    biomeType = 4; // Красная пыль пустошей
                }

                // Устанавливаем текущий тип грязи и его локальный биомный цвет
                WeatheringDataManager.setDirtType(uuid, dirtType);
                WeatheringDataManager.setLayerBiomeType(uuid, dirtType, biomeType);

                // Прирост грязи зависит от высоты падения (не более 0.12f за падение)
                float currentLayerDirt = WeatheringDataManager.getDirtLayer(uuid, dirtType);
                // Falls of 3 blocks or less add nothing. A 7-block fall adds 0.06, and anything
                // from 11 blocks up adds the 0.12 cap.
                float dirtAdded = Math.min(0.12f, (entity.fallDistance - 3.0f) * 0.015f);
                float newDirt = Math.min(1.0f, currentLayerDirt + dirtAdded);

                WeatheringDataManager.setDirtLayer(uuid, dirtType, newDirt);

                // Если это первый слой этого типа грязи, перемещаем его на самый верх
                if (currentLayerDirt <= 0.01f && newDirt > 0.01f) {
                    WeatheringDataManager.promoteLayerToTop(uuid, dirtType);
                }

                // Запрашиваем текстурную маску для слоя
                WeatheringDataManager.getDirtLayerMask(uuid, dirtType);

                // Отправка на клиент
                WeatheringNetworking.syncToClients(entity);
            }
        }
    }
}
