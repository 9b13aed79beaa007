// Stand-in for the host: a shift applied to texture coordinates.
package net.minecraft.client.renderer.rendertype;

public interface TextureTransform {
    record OffsetTextureTransform(float u, float v) implements TextureTransform {
    }
}
