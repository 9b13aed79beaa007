// Stand-in for the host's renderer: a texture's image on the graphics card; here only its size.
package com.mojang.blaze3d.textures;

public class GpuTexture {
    private final int width;
    private final int height;

    public GpuTexture(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // Each mip level is half the size of the one before.
    public int getWidth(int mipLevel) {
        return Math.max(1, width >> mipLevel);
    }

    public int getHeight(int mipLevel) {
        return Math.max(1, height >> mipLevel);
    }
}
