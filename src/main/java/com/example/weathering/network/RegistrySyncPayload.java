/*
 * Carries the list of skin effect definitions from the server to a client as one custom packet of
 * type skin_weathering:registry_sync. The codec writes a count, then each effect's fields, and
 * reads them back in the same order into fresh lists. Any field added to EffectData must therefore
 * be written and read at the same position in both lambdas.
 */
package com.example.weathering.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RegistrySyncPayload(List<EffectData> effects) implements CustomPacketPayload {
    public static final Type<RegistrySyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("skin_weathering", "registry_sync"));

    /**
     * One effect definition flattened to network-friendly values; blendMode travels as a plain
     * string rather than a typed value.
     */
    public record EffectData(ResourceLocation id, List<ResourceLocation> textures, int defaultColor, float scale, boolean useAdaptiveColor, String blendMode, boolean hideOuterLayers) {}

    public static final StreamCodec<RegistryFriendlyByteBuf, RegistrySyncPayload> STREAM_CODEC = StreamCodec.of(
        (buf, value) -> {
            // The count prefix tells the reader how many entries follow, so an empty list encodes
            // as just a zero count.
            buf.writeInt(value.effects.size());
            for (EffectData eff : value.effects) {
                buf.writeResourceLocation(eff.id());
                // Each effect's texture list gets its own count, so the number of textures may
                // differ from one effect to the next.
                buf.writeInt(eff.textures().size());
                for (ResourceLocation tex : eff.textures()) buf.writeResourceLocation(tex);
                buf.writeInt(eff.defaultColor());
                buf.writeFloat(eff.scale());
                buf.writeBoolean(eff.useAdaptiveColor());
                buf.writeUtf(eff.blendMode());
                buf.writeBoolean(eff.hideOuterLayers());
            }
        },
        buf -> {
            // Reads mirror the writes field by field: one out-of-order read would shift every
            // later value and corrupt the rest of the packet.
            int size = buf.readInt();
            List<EffectData> effects = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                ResourceLocation id = buf.readResourceLocation();
                int texSize = buf.readInt();
                List<ResourceLocation> textures = new ArrayList<>();
                for (int j = 0; j < texSize; j++) textures.add(buf.readResourceLocation());
                int defaultColor = buf.readInt();
                float scale = buf.readFloat();
                boolean useAdaptiveColor = buf.readBoolean();
                String blendMode = buf.readUtf();
                boolean hideOuterLayers = buf.readBoolean();
                effects.add(new EffectData(id, textures, defaultColor, scale, useAdaptiveColor, blendMode, hideOuterLayers));
            }
            return new RegistrySyncPayload(effects);
        }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
