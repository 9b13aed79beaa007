/*
 * Drives single advancement trackers by firing the Fabric events the mod listens to (kill, block
 * break, attack) or by ticking the server. Each test then checks whether the named chromatic or
 * relicts advancement is done for each player. Every test starts from a fresh overworld with the
 * advancement files loaded. Helpers give a new player a held item, place an iron golem three
 * blocks along x, and fire a kill.
 */
package com.garleria.advancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garleria.TestGame;
import com.garleria.item.ModArmor;
import com.garleria.item.ModShinyItems;
import com.garleria.item.ModTools;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class AdvancementTrackersTest {

    /**
     * Gives a fresh player a new stack of the item in the main hand.
     */
    private static ServerPlayer playerHolding(ServerLevel level, Item item) {
        ServerPlayer player = TestGame.player(level);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return player;
    }

    private static ServerLevel levelWithAdvancements() {
        ServerLevel level = TestGame.overworld();
        AdvancementData.load(level.getServer());
        return level;
    }

    /**
     * Places an iron golem at x = 3; the torch tests use it as their target.
     */
    private static IronGolem golemAhead(ServerLevel level) {
        IronGolem golem = new EntityType<>(IronGolem::new).create(level);
        golem.setPos(3.0, 0.0, 0.0);
        level.addFreshEntity(golem);
        return golem;
    }

    /**
     * Fires AFTER_KILLED_OTHER_ENTITY with a player-attack damage source, as if the player had
     * killed the victim; the victim takes no real damage.
     */
    private static void kill(ServerLevel level, ServerPlayer player, LivingEntity victim) {
        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.invoker()
                .afterKilledOtherEntity(level, player, victim, level.damageSources().playerAttack(player));
    }

    @Test
    void killingTheDragonWithTheChromaticSwordGrantsItsAdvancementAndAnotherSwordDoesNot() {
        ServerLevel level = levelWithAdvancements();
        ServerPlayer slayer = playerHolding(level, ModTools.CHROMATIC_SWORD);
        ServerPlayer other = playerHolding(level, ModTools.CELESTIAL_SWORD);

        // The celestial-sword kill runs first and must grant nothing to its killer, and the
        // chromatic-sword kill then grants only to its own killer.
        kill(level, other, new EntityType<>(EnderDragon::new).create(level));
        kill(level, slayer, new EntityType<>(EnderDragon::new).create(level));

        assertTrue(AdvancementData.isDone(slayer, "chromatic/entity_chromatic_sword"));
        assertFalse(AdvancementData.isDone(other, "chromatic/entity_chromatic_sword"));
    }

    @Test
    void breaking15000BlocksWithChromaticToolsGrantsTheMiningAdvancement() {
        ServerLevel level = levelWithAdvancements();
        ServerPlayer player = playerHolding(level, ModTools.CHROMATIC_PICKAXE);

        // 14999 breaks leave the count one short and the 15000th completes it; each break reuses
        // the same stone at the origin, since only the event is counted.
        for (int i = 0; i < 14999; i++) {
            PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, BlockPos.ZERO, Blocks.STONE.defaultBlockState(), null);
        }
        assertFalse(AdvancementData.isDone(player, "chromatic/mined_chromatic_tools"));
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, BlockPos.ZERO, Blocks.STONE.defaultBlockState(), null);

        assertTrue(AdvancementData.isDone(player, "chromatic/mined_chromatic_tools"));
    }

    @Test
    void killingAGolemHitAtFullHealthWithTheChromaticMaceGrantsTheOneShotAdvancement() {
        ServerLevel level = levelWithAdvancements();
        ServerPlayer player = playerHolding(level, ModTools.CHROMATIC_MACE);
        IronGolem hurtGolem = new EntityType<>(IronGolem::new).create(level);
        // This golem is one point below full health when hit, so its kill must not count.
        hurtGolem.setHealth(hurtGolem.getMaxHealth() - 1.0F);
        IronGolem fullGolem = new EntityType<>(IronGolem::new).create(level);

        // The attack event, with no hit result, fires before the kill, so the tracker records the
        // victim's health at the hit before it learns of the death.
        AttackEntityCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, hurtGolem, null);
        kill(level, player, hurtGolem);
        assertFalse(AdvancementData.isDone(player, "chromatic/oneshot_iron_golem_mace"));
        AttackEntityCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, fullGolem, null);
        kill(level, player, fullGolem);

        assertTrue(AdvancementData.isDone(player, "chromatic/oneshot_iron_golem_mace"));
    }

    @Test
    void landingFromFullHealthAtHalfAHeartInFullChromaticArmorGrantsTheFallAdvancement() {
        ServerLevel level = levelWithAdvancements();
        ServerPlayer armored = TestGame.player(level);
        armored.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModArmor.CHROMATIC_HELMET));
        armored.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModArmor.CHROMATIC_CHESTPLATE));
        armored.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModArmor.CHROMATIC_LEGGINGS));
        armored.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModArmor.CHROMATIC_BOOTS));
        ServerPlayer bare = TestGame.player(level);

        // Both players start at 20 health and get a fall distance of 23 for the first tick; for
        // the second tick the fall distance is 0 and health is 1, half a heart, so only the player
        // in full chromatic armor earns it.
        for (ServerPlayer player : new ServerPlayer[] {armored, bare}) {
            assertEquals(20.0F, player.getHealth());
            player.fallDistance = 23.0;
        }
        AdvancementData.tick(level.getServer(), 1);
        for (ServerPlayer player : new ServerPlayer[] {armored, bare}) {
            player.fallDistance = 0.0;
            player.setHealth(1.0F);
        }
        AdvancementData.tick(level.getServer(), 1);

        assertTrue(AdvancementData.isDone(armored, "chromatic/survive_half_heart_fall"));
        assertFalse(AdvancementData.isDone(bare, "chromatic/survive_half_heart_fall"));
    }

    @Test
    void usingTheEternalTorchOnAVisibleTargetFor249TicksGrantsTheMaxDpsAdvancement() {
        ServerLevel level = levelWithAdvancements();
        ServerPlayer player = playerHolding(level, ModShinyItems.ETERNAL_TORCH);
        golemAhead(level);
        // After use starts, 248 ticks are not enough and the 249th grants the advancement.
        player.startUsingItem(InteractionHand.MAIN_HAND);

        AdvancementData.tick(level.getServer(), 248);
        assertFalse(AdvancementData.isDone(player, "relicts/eternal_torch_max_dps"));
        AdvancementData.tick(level.getServer(), 1);

        assertTrue(AdvancementData.isDone(player, "relicts/eternal_torch_max_dps"));
    }

    @Test
    void burningATargetWithTheEternalTorchUntilFullOutputGrantsTheFocusAdvancement() {
        ServerLevel level = levelWithAdvancements();
        ServerPlayer player = playerHolding(level, ModShinyItems.ETERNAL_TORCH);
        IronGolem target = golemAhead(level);
        ItemStack torch = player.getMainHandItem();
        // onUseTick is given the ticks left, duration - used, counting down as the game does; the
        // check runs before each call, so the advancement must not be granted before the 290th.
        int duration = torch.getItem().getUseDuration(torch, player);

        // 2 dps growing 1.2 times a second reaches the 28 dps cap on the 290th tick of use; the
        // golem is healed each tick so the torch keeps its one target.
        for (int used = 1; used <= 290; used++) {
            assertFalse(AdvancementData.isDone(player, "relicts/eternal_torch_focus"));
            target.setHealth(target.getMaxHealth());
            torch.getItem().onUseTick(level, player, torch, duration - used);
        }

        assertTrue(AdvancementData.isDone(player, "relicts/eternal_torch_focus"));
    }
}
