/*
 * Exposes the client advancement manager's private progress map, which pairs each advancement
 * holder with its progress, through a generated getter.
 */
package com.garleria.mixin;

import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.client.multiplayer.ClientAdvancements;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ClientAdvancements.class)
public interface ClientAdvancementManagerAccessor {
    @Accessor("progress")
    Map<AdvancementHolder, AdvancementProgress> chroma$getAdvancementProgresses();
}
