/*
 * Exercises EnchantedMobSystem on real Monster entities added to the test overworld with a chosen
 * biome. tryEnchant rolls and applies a rarity once. The rarity then scales maximum health,
 * outgoing damage and extra loot rolls, and mob orbs can raise a mob's rarity by hand. Vessel
 * holds the three values the system reads and writes through EnchantedMobAccess. creeperIn builds
 * such mobs and is also used by EnchantedMobReloadTest.
 */
package com.garleria.enchantedmob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garleria.TestGame;
import com.garleria.item.ModItems;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class EnchantedMobSystemTest {

    // Holds the state EnchantedMobLivingEntityMixin adds to every living entity (no mixin runtime here).
    static final class Vessel extends Monster implements EnchantedMobAccess {
        /**
         * Id 0 reads back as NONE, so a fresh Vessel starts unenchanted.
         */
        private int rarity;
        private String profile = "";
        /**
         * Once this is true, tryEnchant does not roll the mob again.
         */
        private boolean checked;

        Vessel(EntityType<? extends Monster> type, Level level) {
            super(type, level);
        }

        @Override public int chroma$getEnchantedRarityId() { return rarity; }
        @Override public void chroma$setEnchantedRarityId(int rarityId) { rarity = rarityId; }
        @Override public String chroma$getEnchantedProfileKey() { return profile; }
        @Override public void chroma$setEnchantedProfileKey(String profileKey) { profile = profileKey; }
        @Override public boolean chroma$wasEnchantmentChecked() { return checked; }
        @Override public void chroma$setEnchantmentChecked(boolean value) { checked = value; }
    }

    // Health, damage and extra loot rolls of the Skylands rarities (EnchantedMobConfig).
    private static final Map<EnchantedMobRarity, double[]> SKYLANDS = Map.of(
            EnchantedMobRarity.RARE, new double[] {1.8, 1.8, 2},
            EnchantedMobRarity.EPIC, new double[] {2.2, 2.2, 3});

    @SuppressWarnings("unchecked")
    static Vessel creeperIn(String biome) {
        ServerLevel level = TestGame.overworld();
        // The holder's value is null, so the biome is known only by its key.
        level.setBiome(new Holder.Reference<>(ResourceKey.create(Registries.BIOME, Identifier.parse(biome)), null));
        Identifier id = Identifier.parse("minecraft:creeper");
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
        // Registers the creeper type only if absent, so creeperIn can run many times. The Vessel
        // is then constructed directly, so it is a Vessel even if another test registered the id
        // with a different factory.
        if (type == null) {
            type = Registry.register(BuiltInRegistries.ENTITY_TYPE, id, new EntityType<Vessel>((t, l) -> new Vessel(t, l)));
        }
        Vessel vessel = new Vessel((EntityType<? extends Monster>) type, level);
        // Adding the mob to the level lets mob.level() return it later, for example when making
        // the player.
        level.addFreshEntity(vessel);
        return vessel;
    }

    @Test
    void aSkylandsRollBoostsTheMobAsItsRarityAndNeverRollsTwice() {
        Vessel mob = creeperIn("chroma:skylands");
        float baseHealth = mob.getMaxHealth();

        EnchantedMobSystem.tryEnchant(mob);
        EnchantedMobRarity rarity = EnchantedMobSystem.rarity(mob);
        double[] boost = SKYLANDS.get(rarity);
        assertTrue(boost != null, "a Skylands creeper is always RARE or EPIC: " + rarity);
        // For EPIC, for example: maximum health is base × 2.2 and the mob is at full health, a
        // 10-point hit becomes 22, and it gets 3 extra loot rolls.
        assertEquals(baseHealth * boost[0], mob.getMaxHealth(), 0.01);
        assertEquals(mob.getMaxHealth(), mob.getHealth(), 0.01);
        assertEquals(10 * boost[1], EnchantedMobSystem.modifyOutgoingDamage(10f, mob), 0.01);
        assertEquals((int) boost[2], EnchantedMobSystem.extraLootRolls(mob));

        // Clearing only the rarity leaves the checked flag set, which is what must stop a second
        // roll.
        mob.chroma$setEnchantedRarityId(0);
        EnchantedMobSystem.tryEnchant(mob);
        assertEquals(EnchantedMobRarity.NONE, EnchantedMobSystem.rarity(mob), "checked mobs are not rolled again");
    }

    @Test
    void anOrbInCreativeHandsUpgradesAMobButNeverDowngradesIt() {
        Vessel mob = creeperIn("minecraft:plains");
        EnchantedMobSystem.tryEnchant(mob);
        assertEquals(EnchantedMobRarity.NONE, EnchantedMobSystem.rarity(mob), "plains are not configured");
        ServerPlayer player = TestGame.player((ServerLevel) mob.level());
        ItemStack orb = new ItemStack(ModItems.RARE_MOB_ORB);
        float baseHealth = mob.getMaxHealth();

        // In survival the orb does nothing and returns PASS. In creative it succeeds and applies
        // RARE with its 1.8 health multiplier, even in the plains.
        assertEquals(InteractionResult.PASS, orb.getItem().interactLivingEntity(orb, player, mob, InteractionHand.MAIN_HAND));
        player.getAbilities().instabuild = true;
        assertEquals(InteractionResult.SUCCESS_SERVER, orb.getItem().interactLivingEntity(orb, player, mob, InteractionHand.MAIN_HAND));
        assertEquals(EnchantedMobRarity.RARE, EnchantedMobSystem.rarity(mob));
        assertEquals(baseHealth * 1.8, mob.getMaxHealth(), 0.01);

        ItemStack common = new ItemStack(ModItems.COMMON_MOB_ORB);
        // A COMMON orb on a RARE mob returns FAIL and leaves the rarity as it was.
        assertEquals(InteractionResult.FAIL, common.getItem().interactLivingEntity(common, player, mob, InteractionHand.MAIN_HAND));
        assertEquals(EnchantedMobRarity.RARE, EnchantedMobSystem.rarity(mob));
    }
}
