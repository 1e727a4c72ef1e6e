// Stand-in for Minecraft's NativeImage: a PNG's pixels, each packed as ABGR as the game keeps them.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage png = ImageIO.read(in);
        if (png == null) throw new IOException("Not a PNG image");
        NativeImage image = new NativeImage(png.getWidth(), png.getHeight());
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                int argb = png.getRGB(x, y);
                int abgr = (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
                image.pixels[y * image.width + x] = abgr;
            }
        }
        return image;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    /**
     * An x past the width reads a pixel from the next row here, where Minecraft rejects
     * out-of-bounds coordinates with IllegalArgumentException.
     */
    public int getPixelRGBA(int x, int y) { return pixels[y * width + x]; }
}
