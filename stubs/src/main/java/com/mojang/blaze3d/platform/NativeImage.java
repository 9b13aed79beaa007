// Stand-in for the host: an image held in memory; here only its size.
package com.mojang.blaze3d.platform;

import java.io.IOException;
import java.io.InputStream;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;

    public NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // No image format is decoded here: the stream is read to its end and a 16 by 16 image is
    // handed back.
    public static NativeImage read(InputStream in) throws IOException {
        in.readAllBytes();
        return new NativeImage(16, 16);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Frees nothing, unlike the real image's native memory.
     */
    @Override
    public void close() {
    }
}
