// Stand-in for the host: a texture made from an image in memory.
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        super(new GpuTexture(pixels.getWidth(), pixels.getHeight()));
        this.pixels = pixels;
    }

    public void close() {
        pixels.close();
    }
}
