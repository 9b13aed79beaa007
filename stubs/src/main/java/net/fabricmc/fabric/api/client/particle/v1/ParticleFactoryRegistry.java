// Stand-in for Fabric API: the client's particle providers, by particle kind.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public final class ParticleFactoryRegistry {
    private static final ParticleFactoryRegistry INSTANCE = new ParticleFactoryRegistry();
    // No textures are loaded: every sprite a provider asks for is this one blank sprite.
    private static final FabricSpriteProvider BLANK_SPRITES = new FabricSpriteProvider() {
        private final TextureAtlasSprite sprite = new TextureAtlasSprite();

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            return sprite;
        }

        @Override
        public TextureAtlasSprite first() {
            return sprite;
        }
    };

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new LinkedHashMap<>();

    private ParticleFactoryRegistry() {
    }

    public static ParticleFactoryRegistry getInstance() {
        return INSTANCE;
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    // The provider is made at once, with the blank sprites.
    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> factory) {
        // Fabric API calls the factory only once the particle sprites have loaded.
        providers.put(type, factory.create(BLANK_SPRITES));
    }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(FabricSpriteProvider provider);
    }
}
