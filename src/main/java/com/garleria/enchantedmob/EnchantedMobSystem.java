/*
 * Gives mobs a one-time chance, when they load on the server, to receive a rarity and profile
 * chosen from the configuration, and turns that profile's multipliers into attribute modifiers.
 * The chosen profile key and rarity id are stored on the entity through EnchantedMobAccess.
 * initialize must run first so the config is ready and the load listener is registered. tryEnchant
 * and enchantManually both store the key and rarity before calling applyConfiguredAttributes,
 * because that method reads them back through profile. The other public methods look the stored
 * profile up again on each call to scale damage, reload time and loot rolls, and give neutral
 * values when profile returns null.
 */
package com.garleria.enchantedmob;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class EnchantedMobSystem {
    /**
     * Fixed modifier ids let each reapplication remove the earlier modifier by id before adding a
     * new one, so multipliers do not stack on one entity.
     */
    private static final Identifier HEALTH_MODIFIER = id("enchanted_mob_health");
    private static final Identifier SPEED_MODIFIER = id("enchanted_mob_speed");
    private static final Identifier FLYING_SPEED_MODIFIER = id("enchanted_mob_flying_speed");
    private static final Identifier ARMOR_MODIFIER = id("enchanted_mob_armor");

    private EnchantedMobSystem() {
    }

    public static void initialize() {
        EnchantedMobConfig.initialize();
        // Every Mob loaded into a server level goes through tryEnchant; other entity types are
        // ignored.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            if (entity instanceof Mob mob) {
                tryEnchant(mob);
            }
        });
    }

    public static void tryEnchant(Mob mob) {
        if (mob.level().isClientSide()) {
            return;
        }

        EnchantedMobAccess access = (EnchantedMobAccess) mob;
        // The checked flag is set before rolling, so a roll that yields no selection is not
        // retried when the same entity object passes through here again.
        if (access.chroma$wasEnchantmentChecked()) {
            return;
        }
        access.chroma$setEnchantmentChecked(true);

        // Uses the biome's registry id at the mob's block position, falling back to an empty id
        // when the biome holder has no key.
        String biomeId = mob.level().getBiome(mob.blockPosition())
            .unwrapKey()
            .map(key -> key.identifier().toString())
            .orElse("");
        EnchantedMobConfig.Selection selection = EnchantedMobConfig.roll(mob, biomeId, mob.getRandom());
        if (selection == null) {
            return;
        }

        // The key and rarity must be stored first, because applyConfiguredAttributes finds the
        // profile from them; passing true heals the mob to its new maximum.
        access.chroma$setEnchantedProfileKey(selection.profileKey());
        access.chroma$setEnchantedRarityId(selection.rarity().id());
        applyConfiguredAttributes(mob, true);
    }

    /**
     * Returns true only when the mob ends up with a strictly higher rarity id than before.
     * Requesting NONE, an equal or lower rarity, or a rarity the config gives no selection for
     * changes nothing; for example, current id 1 with requested id 1 returns false.
     */
    public static boolean enchantManually(Mob mob, EnchantedMobRarity requestedRarity) {
        if (requestedRarity == EnchantedMobRarity.NONE) {
            return false;
        }

        EnchantedMobRarity current = rarity(mob);
        if (current.id() >= requestedRarity.id()) {
            return false;
        }

        String biomeId = mob.level().getBiome(mob.blockPosition())
            .unwrapKey()
            .map(key -> key.identifier().toString())
            .orElse("");
        EnchantedMobConfig.Selection selection = EnchantedMobConfig.configuredSelection(mob, biomeId, requestedRarity);
        if (selection == null) {
            return false;
        }

        EnchantedMobAccess access = (EnchantedMobAccess) mob;
        // Marking the mob as checked keeps a later tryEnchant from rolling over this manual
        // choice.
        access.chroma$setEnchantmentChecked(true);
        access.chroma$setEnchantedProfileKey(selection.profileKey());
        access.chroma$setEnchantedRarityId(selection.rarity().id());
        applyConfiguredAttributes(mob, true);
        return true;
    }

    /**
     * Reapplies the stored profile's modifiers while leaving current health as it is; client-side
     * and unenchanted entities are skipped.
     */
    public static void restoreConfiguredAttributes(LivingEntity entity) {
        if (entity.level().isClientSide() || rarity(entity) == EnchantedMobRarity.NONE) {
            return;
        }

        applyConfiguredAttributes(entity, false);
    }

    public static EnchantedMobRarity rarity(LivingEntity entity) {
        return EnchantedMobRarity.byId(((EnchantedMobAccess) entity).chroma$getEnchantedRarityId());
    }

    public static EnchantedMobConfig.RarityProfile profile(LivingEntity entity) {
        EnchantedMobAccess access = (EnchantedMobAccess) entity;
        return EnchantedMobConfig.profile(access.chroma$getEnchantedProfileKey(), rarity(entity), entity);
    }

    /**
     * For example, 4.0 damage with a damage multiplier of 1.5 becomes 6.0; with no profile the
     * damage passes through unchanged.
     */
    public static float modifyOutgoingDamage(float damage, LivingEntity attacker) {
        EnchantedMobConfig.RarityProfile profile = profile(attacker);
        return profile == null ? damage : (float) (damage * profile.damageMultiplier());
    }

    public static double reloadMultiplier(Mob mob) {
        EnchantedMobConfig.RarityProfile profile = profile(mob);
        return profile == null ? 1.0 : profile.reloadMultiplier();
    }

    public static int extraLootRolls(LivingEntity entity) {
        EnchantedMobConfig.RarityProfile profile = profile(entity);
        // A negative configured value is clamped, so -2 gives 0 extra rolls.
        return profile == null ? 0 : Math.max(0, profile.extraLootRolls());
    }

    private static void applyConfiguredAttributes(LivingEntity entity, boolean healToFull) {
        EnchantedMobConfig.RarityProfile profile = profile(entity);
        if (profile == null) {
            return;
        }

        apply(entity, Attributes.MAX_HEALTH, HEALTH_MODIFIER, profile.healthMultiplier());
        apply(entity, Attributes.MOVEMENT_SPEED, SPEED_MODIFIER, profile.speedMultiplier());
        // Flying speed reuses the walking speed multiplier.
        apply(entity, Attributes.FLYING_SPEED, FLYING_SPEED_MODIFIER, profile.speedMultiplier());
        apply(entity, Attributes.ARMOR, ARMOR_MODIFIER, profile.armorMultiplier());

        // Without this, a mob at 20/20 health whose max health doubles would stay at 20/40.
        if (healToFull) {
            entity.setHealth(entity.getMaxHealth());
        }
    }

    /**
     * Removes the old modifier first, so repeated calls replace it instead of adding to it. A
     * multiplier within 0.000001 of 1.0 leaves no modifier at all. Otherwise, ADD_MULTIPLIED_BASE
     * with amount multiplier - 1 scales the base: a base of 20 with multiplier 1.5 gains 0.5 × 20
     * = 10, giving 30.
     */
    private static void apply(LivingEntity entity, Holder<Attribute> attribute, Identifier modifierId, double multiplier) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // Entities that lack this attribute, such as those without flying speed, are skipped.
        if (instance == null) {
            return;
        }

        instance.removeModifier(modifierId);
        if (Math.abs(multiplier - 1.0) > 0.000001) {
            instance.addTransientModifier(new AttributeModifier(modifierId, multiplier - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("chroma", path);
    }
}
