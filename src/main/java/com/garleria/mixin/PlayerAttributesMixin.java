/*
 * Adds the MAX_SATURATION attribute to players and binds each player's food data back to its
 * player. createAttributes is static, so the attribute joins the builder that defines every
 * player's attributes. The constructor hook casts FoodData to MaxSaturationFoodData, which only
 * works if the food data object implements that interface.
 */
package com.garleria.mixin;

import com.garleria.world.MaxSaturationFoodData;
import com.garleria.world.ModAttributes;
import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerAttributesMixin {

    @Inject(method = "createAttributes", at = @At("RETURN"), cancellable = true)
    private static void chroma$addMaxSaturationAttribute(CallbackInfoReturnable<AttributeSupplier.Builder> cir) {
        // Appending to the returned builder rather than replacing it keeps all vanilla player
        // attributes.
        cir.setReturnValue(cir.getReturnValue().add(ModAttributes.MAX_SATURATION));
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void chroma$bindFoodDataOwner(Level level, GameProfile gameProfile, CallbackInfo ci) {
        // Runs at TAIL, so the food data field is already set when the owner is bound.
        Player self = (Player) (Object) this;
        ((MaxSaturationFoodData) self.getFoodData()).chroma$setOwner(self);
    }
}
