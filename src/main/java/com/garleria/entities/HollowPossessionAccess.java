/*
 * Accessor contract letting HollowPossession read, test and set a possessor UUID on living
 * entities.
 */
package com.garleria.entities;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface HollowPossessionAccess {
    boolean chroma$isHollowPossessed();

    @Nullable
    UUID chroma$getHollowPossessor();

    void chroma$setHollowPossessor(@Nullable UUID controller);
}
