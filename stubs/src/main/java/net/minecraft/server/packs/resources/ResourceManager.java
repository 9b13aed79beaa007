// Stand-in for the host: looks up resource files (textures, sounds...) by id.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.Identifier;

@FunctionalInterface
public interface ResourceManager {
    // Finds nothing: no resource packs are loaded here.
    ResourceManager EMPTY = location -> Optional.empty();

    Optional<Resource> getResource(Identifier location);
}
