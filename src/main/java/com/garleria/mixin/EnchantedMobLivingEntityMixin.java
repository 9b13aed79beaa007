/*
 * Adds enchanted-mob and hollow-possession state to every living entity, and hooks damage and
 * death-loot handling to act on it. Rarity and the possessed flag are kept in synced entity data
 * so clients can read them. The profile key, the checked flag and the possessor UUID are plain
 * fields that reach disk only through the save hooks. Loading restores all of them before
 * EnchantedMobSystem reapplies attributes. Other code reads and changes this state through the
 * interface getters and setters.
 */
package com.garleria.mixin;

import com.garleria.enchantedmob.EnchantedMobAccess;
import com.garleria.enchantedmob.EnchantedMobSystem;
import com.garleria.entities.HollowPossession;
import com.garleria.entities.HollowPossessionAccess;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class EnchantedMobLivingEntityMixin implements EnchantedMobAccess, HollowPossessionAccess {
    @Unique
    private static final String RARITY_KEY = "ChromaEnchantedRarity";
    @Unique
    private static final String PROFILE_KEY = "ChromaEnchantedProfile";
    @Unique
    private static final String CHECKED_KEY = "ChromaEnchantmentChecked";
    /**
     * Both accessors are registered once against LivingEntity, but each entity holds its own
     * value, which starts from the default given in the defineSynchedData hook below.
     */
    @Unique
    private static final EntityDataAccessor<Integer> CHROMA_ENCHANTED_RARITY = SynchedEntityData
            .defineId(LivingEntity.class, EntityDataSerializers.INT);
    @Unique
    private static final EntityDataAccessor<Boolean> CHROMA_HOLLOW_POSSESSED = SynchedEntityData
            .defineId(LivingEntity.class, EntityDataSerializers.BOOLEAN);

    @Unique
    private UUID chroma$hollowPossessor;

    /**
     * Starts empty rather than null, and the setter keeps it that way, so saving never writes a
     * null string.
     */
    @Unique
    private String chroma$enchantedProfileKey = "";
    @Unique
    private boolean chroma$enchantmentChecked;

    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void chroma$defineEnchantedRarity(SynchedEntityData.Builder builder, CallbackInfo ci) {
        // A rarity id of 0 means not enchanted: save skips the rarity and profile keys for it, and
        // load falls back to it when the key is absent.
        builder.define(CHROMA_ENCHANTED_RARITY, 0);
        builder.define(CHROMA_HOLLOW_POSSESSED, false);
    }

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void chroma$saveEnchantedMob(ValueOutput output, CallbackInfo ci) {
        if (this.chroma$enchantmentChecked)
            output.putBoolean(CHECKED_KEY, true);
        int rarity = this.chroma$getEnchantedRarityId();
        if (rarity != 0) {
            output.putInt(RARITY_KEY, rarity);
            output.putString(PROFILE_KEY, this.chroma$enchantedProfileKey);
        }
        if (this.chroma$hollowPossessor != null)
            output.putString("ChromaHollowPossessor", this.chroma$hollowPossessor.toString());
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void chroma$loadEnchantedMob(ValueInput input, CallbackInfo ci) {
        int rarity = input.getIntOr(RARITY_KEY, 0);
        this.chroma$setEnchantedRarityId(rarity);
        // When no checked flag was saved, a mob that carries a rarity counts as already checked
        // and one without does not.
        this.chroma$enchantmentChecked = input.getBooleanOr(CHECKED_KEY, rarity != 0);
        this.chroma$enchantedProfileKey = input.getStringOr(PROFILE_KEY, "");
        // Runs only after rarity, checked flag and profile key are loaded, so the restore sees the
        // saved values rather than the defaults.
        EnchantedMobSystem.restoreConfiguredAttributes((LivingEntity)(Object)this);

        String possessor = input.getStringOr("ChromaHollowPossessor", "");
        try {
            // Going through the setter rather than the field also updates the synced possessed
            // flag; an empty string means no possessor.
            this.chroma$setHollowPossessor(possessor.isEmpty() ? null : UUID.fromString(possessor));
        } catch (IllegalArgumentException ignored) {
            // A malformed UUID string is dropped instead of failing the whole load, which leaves
            // the entity unpossessed.
            this.chroma$setHollowPossessor(null);
        }
    }

    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void chroma$blockHollowFriendlyDamage(ServerLevel level, DamageSource source, float amount,
            CallbackInfoReturnable<Boolean> cir) {
        // Returning false at the head skips all of vanilla's damage handling, so the hit does
        // nothing.
        if (HollowPossession.blocksFriendlyDamage((LivingEntity)(Object)this, source))
            cir.setReturnValue(false);
    }

    /**
     * Rewrites the incoming amount before hurtServer uses it, based on the attacker rather than on
     * this entity, so an enchanted mob's state scales the damage it deals to others.
     */
    @ModifyVariable(method = "hurtServer", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float chroma$boostEnchantedMobDamage(float amount, ServerLevel level, DamageSource source) {
        // If the source entity is not living, or is this entity itself, the hit keeps its amount.
        if (source.getEntity() instanceof LivingEntity attacker && attacker != (LivingEntity)(Object)this)
            return EnchantedMobSystem.modifyOutgoingDamage(amount, attacker);
        return amount;
    }

    @Shadow
    protected abstract void dropFromLootTable(ServerLevel world, DamageSource damageSource, boolean causedByPlayer);

    @Redirect(method = "dropAllDeathLoot", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;dropFromLootTable(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/damagesource/DamageSource;Z)V"))
    private void chroma$addEnchantedLootRolls(LivingEntity entity, ServerLevel world, DamageSource source,
            boolean causedByPlayer) {
        // Replaces vanilla's single loot-table drop with 1 plus the extra rolls: 2 extra rolls
        // gives three independent drops, and 0 keeps vanilla behaviour.
        int rolls = 1 + EnchantedMobSystem.extraLootRolls(entity);
        for (int i = 0; i < rolls; i++) {
            // The redirected call's receiver is this same entity, so the shadowed method rolls the
            // table for the dying entity.
            this.dropFromLootTable(world, source, causedByPlayer);
        }
    }

    @Override
    public int chroma$getEnchantedRarityId() {
        return ((LivingEntity)(Object)this).getEntityData().get(CHROMA_ENCHANTED_RARITY);
    }

    @Override
    public void chroma$setEnchantedRarityId(int rarityId) {
        ((LivingEntity)(Object)this).getEntityData().set(CHROMA_ENCHANTED_RARITY, rarityId);
    }

    @Override
    public String chroma$getEnchantedProfileKey() {
        return this.chroma$enchantedProfileKey;
    }

    @Override
    public void chroma$setEnchantedProfileKey(String profileKey) {
        this.chroma$enchantedProfileKey = profileKey == null ? "" : profileKey;
    }

    @Override
    public boolean chroma$wasEnchantmentChecked() {
        return this.chroma$enchantmentChecked;
    }

    @Override
    public void chroma$setEnchantmentChecked(boolean checked) {
        this.chroma$enchantmentChecked = checked;
    }

    @Override
    public boolean chroma$isHollowPossessed() {
        return ((LivingEntity)(Object)this).getEntityData().get(CHROMA_HOLLOW_POSSESSED);
    }

    @Override
    public UUID chroma$getHollowPossessor() {
        return this.chroma$hollowPossessor;
    }

    @Override
    public void chroma$setHollowPossessor(UUID possessor) {
        // The field and the synced flag are always set together here, which keeps clients' view of
        // possession in step with the server; clients receive only the boolean, never the UUID.
        this.chroma$hollowPossessor = possessor;
        ((LivingEntity)(Object)this).getEntityData().set(CHROMA_HOLLOW_POSSESSED, possessor != null);
    }
}
