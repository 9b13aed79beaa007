// Stand-in for the host: a texture the client has loaded.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuTexture;

public class AbstractTexture {
    protected final GpuTexture texture;

    public AbstractTexture(GpuTexture texture) {
        this.texture = texture;
    }

    public GpuTexture getTexture() {
        return texture;
    }
}
