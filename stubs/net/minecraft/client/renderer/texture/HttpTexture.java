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
    private final String urlString;
    private final ResourceLocation location;
    private final boolean processLegacySkin;
    private final Runnable onDownloaded;
    private NativeImage uploaded;

    public HttpTexture(File file, String urlString, ResourceLocation location, boolean processLegacySkin, Runnable onDownloaded) {
        this.file = file;
        this.urlString = urlString;
        this.location = location;
        this.processLegacySkin = processLegacySkin;
        this.onDownloaded = onDownloaded;
    }

    /** Reads the cached download as a PNG and hands it on as if it had just arrived. */
    public void load() throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            loadCallback(NativeImage.read(in));
        }
    }

    private void loadCallback(NativeImage image) {
        if (onDownloaded != null) onDownloaded.run();
        uploaded = image;
    }

    public NativeImage getImage() { return uploaded; }
}
