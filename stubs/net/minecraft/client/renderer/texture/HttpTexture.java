// Stand-in for Minecraft's HttpTexture: a downloaded skin, loaded from its cache file.
package net.minecraft.client.renderer.texture;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.ResourceLocation;

public class HttpTexture {
    private final File file;
    private final Runnable onDownloaded;

    public HttpTexture(File file, String urlString, ResourceLocation location, boolean processLegacySkin, Runnable onDownloaded) {
        this.file = file;
        this.onDownloaded = onDownloaded;
    }

    /** Reads the cached download as a PNG and hands it on as if it had just arrived. */
    public void load() throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            loadCallback(NativeImage.read(in));
        }
    }

    /** The host draws no textures, so the image goes no further. */
    private void loadCallback(NativeImage image) {
        if (onDownloaded != null) onDownloaded.run();
    }
}
