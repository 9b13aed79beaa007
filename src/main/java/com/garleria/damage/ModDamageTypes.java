/*
 * Holds the registry key for the chroma:charred_cave_pressure damage type; the key only names the
 * entry, which has to exist in the damage-type registry.
 */
package com.garleria.damage;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public final class ModDamageTypes {

    public static final ResourceKey<DamageType> CHARRED_CAVE_PRESSURE =
            ResourceKey.create(
                    Registries.DAMAGE_TYPE,
                    Identifier.fromNamespaceAndPath(
                            "chroma",
                            "charred_cave_pressure"
                    )
            );

    private ModDamageTypes() {

    }
}
