// Stand-in for the host: the client's loaded textures, by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.textures.GpuTexture;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> byPath = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        byPath.put(id, texture);
    }

    // No image files are read here: each id gets a blank 16 by 16 placeholder, kept once made.
    public AbstractTexture getTexture(Identifier id) {
        return byPath.computeIfAbsent(id, key -> new AbstractTexture(new GpuTexture(16, 16)));
    }
}
