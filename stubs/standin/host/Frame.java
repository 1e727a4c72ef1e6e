// Stand-in for the game's renderer: records what a frame draws instead of drawing it.
package standin.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

public final class Frame {
    /** One model part drawn (or skipped as invisible), or one loose vertex ("vertex"). */
    public record Draw(String part, RenderType renderType, int argb, float scale, boolean visible) {
        public int alpha() { return argb >>> 24; }

        @Override public String toString() {
            return String.format("%-12s %-22s %-70s argb=%08X scale=%.4f%s", part, renderType.name(), renderType.texture(), argb, scale, visible ? "" : " hidden");
        }
    }

    public static final List<Draw> DRAWS = new ArrayList<>();

    private Frame() {}

    public static void clear() { DRAWS.clear(); }

    /** Model parts record themselves through the buffer of their render type. */
    public static void part(ModelPart part, VertexConsumer buffer, int argb) {
        DRAWS.add(new Draw(part.name, ((Buffer) buffer).renderType, argb, part.xScale, part.visible));
    }

    /** One buffer per render type, as the game's buffer source keeps them. */
    public static class Buffers implements MultiBufferSource {
        private final Map<RenderType, Buffer> buffers = new HashMap<>();

        @Override public VertexConsumer getBuffer(RenderType type) { return buffers.computeIfAbsent(type, Buffer::new); }
    }

    static class Buffer implements VertexConsumer {
        final RenderType renderType;

        Buffer(RenderType renderType) {
            this.renderType = renderType;
        }

        @Override public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) { return this; }

        @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            DRAWS.add(new Draw("vertex", renderType, (alpha << 24) | (red << 16) | (green << 8) | blue, 1.0f, true));
            return this;
        }

        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setOverlay(int overlay) { return this; }
        @Override public VertexConsumer setLight(int light) { return this; }
        @Override public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return this; }
    }
}
