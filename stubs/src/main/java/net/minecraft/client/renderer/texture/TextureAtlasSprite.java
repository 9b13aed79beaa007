// Stand-in for the host: one picture on a texture atlas.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
