/*
 * Carries one entity's full weathering state from the server to clients as a custom packet of type
 * skin_weathering:sync. The codec writes a fixed block of scalars and four-element arrays, then a
 * counted list of dynamic effect entries. It reads them back in exactly the same order. Nothing on
 * the wire marks where one field ends, so any reordering or type change in one lambda must be
 * matched in the other.
 */
package com.example.weathering.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The array components are plain arrays, so the record's generated equals and hashCode compare
 * array references rather than array contents.
 */
public record WeatheringSyncPayload(
    int entityId,
    float[] dirtLayers,
    float blood,
    float wetness,
    float charred,
    float frost,
    int dirtType,
    int[] dirtMasks,
    int[] layerBiomes,
    int[] layerOrder,
    int bloodMaskIndex,
    int wetMaskIndex,
    int charMaskIndex,
    int frostMaskIndex,
    float shakeIntensity,
    boolean breathingDisabled,
    boolean shakeDisabled,
    List<DynamicEffectData> dynamicEffects
) implements CustomPacketPayload {
    public static final Type<WeatheringSyncPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("skin_weathering", "sync")
    );

    /**
     * Per-effect state: level is a float amount and mask an int, both taken from the server's data
     * store for that effect id.
     */
    public record DynamicEffectData(ResourceLocation id, float level, int mask) {}

    public static final StreamCodec<RegistryFriendlyByteBuf, WeatheringSyncPayload> STREAM_CODEC = StreamCodec.of(
        (buf, value) -> {
            buf.writeInt(value.entityId);
            // Exactly four elements are written: an array shorter than four throws while encoding,
            // and any elements past index three are not sent.
            for (int i = 0; i < 4; i++) buf.writeFloat(value.dirtLayers[i]);
            buf.writeFloat(value.blood);
            buf.writeFloat(value.wetness);
            buf.writeFloat(value.charred);
            buf.writeFloat(value.frost);
            buf.writeInt(value.dirtType);
            for (int i = 0; i < 4; i++) buf.writeInt(value.dirtMasks[i]);
            for (int i = 0; i < 4; i++) buf.writeInt(value.layerBiomes[i]);
            for (int i = 0; i < 4; i++) buf.writeInt(value.layerOrder[i]);
            buf.writeInt(value.bloodMaskIndex);
            buf.writeInt(value.wetMaskIndex);
            buf.writeInt(value.charMaskIndex);
            buf.writeInt(value.frostMaskIndex);
            buf.writeFloat(value.shakeIntensity);
            buf.writeBoolean(value.breathingDisabled);
            buf.writeBoolean(value.shakeDisabled);
            
            // The dynamic list is length-prefixed, so unlike the fixed arrays it may hold any
            // number of entries, including zero.
            buf.writeInt(value.dynamicEffects.size());
            for (DynamicEffectData eff : value.dynamicEffects) {
                buf.writeResourceLocation(eff.id());
                buf.writeFloat(eff.level());
                buf.writeInt(eff.mask());
            }
        },
        buf -> {
            int entityId = buf.readInt();
            float[] dirtLayers = new float[4];
            // Arrays are allocated at length four on read, matching the fixed count the writer
            // emits.
            for (int i = 0; i < 4; i++) dirtLayers[i] = buf.readFloat();
            float blood = buf.readFloat();
            float wetness = buf.readFloat();
            float charred = buf.readFloat();
            float frost = buf.readFloat();
            int dirtType = buf.readInt();
            int[] dirtMasks = new int[4];
            for (int i = 0; i < 4; i++) dirtMasks[i] = buf.readInt();
            int[] layerBiomes = new int[4];
            for (int i = 0; i < 4; i++) layerBiomes[i] = buf.readInt();
            int[] layerOrder = new int[4];
            for (int i = 0; i < 4; i++) layerOrder[i] = buf.readInt();
            int bloodMaskIndex = buf.readInt();
            int wetMaskIndex = buf.readInt();
            int charMaskIndex = buf.readInt();
            int frostMaskIndex = buf.readInt();
            float shakeIntensity = buf.readFloat();
            boolean breathingDisabled = buf.readBoolean();
            boolean shakeDisabled = buf.readBoolean();
            
            int dynCount = buf.readInt();
            List<DynamicEffectData> dynamicEffects = new ArrayList<>();
            for (int i = 0; i < dynCount; i++) {
                // Java evaluates arguments left to right, so the id, level and mask are read in
                // the same order they were written.
                dynamicEffects.add(new DynamicEffectData(buf.readResourceLocation(), buf.readFloat(), buf.readInt()));
            }
            
            // Arguments follow the record's component order, which is also the order in which the
            // values were read from the buffer.
            return new WeatheringSyncPayload(entityId, dirtLayers, blood, wetness, charred, frost, dirtType, dirtMasks, layerBiomes, layerOrder,
                bloodMaskIndex, wetMaskIndex, charMaskIndex, frostMaskIndex, shakeIntensity, breathingDisabled, shakeDisabled,
                dynamicEffects);
        }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
