/*
 * Exercises the mod's special items by calling their Item methods directly instead of simulating
 * player input. hold swaps in a new overworld, player and stack through shared fields, and use,
 * spawned and targetAhead always act on the latest of these, so a test can move on to another item
 * by calling hold again. holdUse plays out a held use: it starts the use, reports each tick with
 * the remaining ticks counting down, and then releases. assertWornAndCooling checks the usual cost
 * of a use, counting a stack that broke as both worn and cooling.
 */
package com.garleria.item.tooltips;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garleria.Chroma;
import com.garleria.TestGame;
import com.garleria.block.ModBlocks;
import com.garleria.entities.BoomerangEntity;
import com.garleria.entities.CactusProjectile;
import com.garleria.entities.CharredBasaltBoulderEntity;
import com.garleria.entities.CloudStepEntity;
import com.garleria.entities.DrillShockwaveEntity;
import com.garleria.entities.FireballProjectileEntity;
import com.garleria.entities.FlightSpeedUpgradeSnowball;
import com.garleria.entities.ThrowerBottleEntity;
import com.garleria.entities.VenemousDaggerEntity;
import com.garleria.entities.VoidArrow;
import com.garleria.entities.WIndChimeCharge;
import com.garleria.item.ModItems;
import com.garleria.item.ModShinyItems;
import com.garleria.item.ModTools;

import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ShinyItemsTest {
    /**
     * All three fields are replaced by each hold call, so blocks and entities from an earlier
     * item's level are gone after the switch.
     */
    private ServerLevel level;
    private ServerPlayer player;
    private ItemStack stack;

    /** A player in a fresh overworld holding one of the item in the main hand. */
    private ItemStack hold(Item item) {
        level = TestGame.overworld();
        player = TestGame.player(level);
        stack = new ItemStack(item);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    private InteractionResult use() {
        return stack.getItem().use(level, player, InteractionHand.MAIN_HAND);
    }

    private <T> List<T> spawned(Class<T> type) {
        // Keeps every entity of the class whatever its state. Tests that need only live ones
        // filter with isAlive themselves.
        return level.getAllEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private ServerPlayer targetAhead() {
        // Places a second player four blocks along +Z, the direction these tests fire and reach
        // along from the holder.
        ServerPlayer target = TestGame.player(level);
        target.setPos(0, 0, 4);
        return target;
    }

    /** Holds use for the given number of ticks, then lets go. */
    private void holdUse(int ticks) {
        // The use must begin with CONSUME. For a duration D and ticks 3, onUseTick receives D-1,
        // D-2 and D-3, and releaseUsing then receives D-3 as the remaining time.
        assertEquals(InteractionResult.CONSUME, use());
        int duration = stack.getItem().getUseDuration(stack, player);
        for (int used = 1; used <= ticks; used++) {
            stack.getItem().onUseTick(level, player, stack, duration - used);
        }
        stack.getItem().releaseUsing(stack, level, player, duration - ticks);
    }

    private void assertWornAndCooling() {
        // An item broken by its last use leaves an empty stack that shows neither damage nor
        // cooldown, so empty passes both checks. The cooldown is looked up on a new stack of the
        // same item for the same reason.
        assertTrue(stack.isEmpty() || stack.isDamaged(), "durability used");
        assertTrue(player.getCooldowns().isOnCooldown(new ItemStack(stack.getItem())) || stack.isEmpty(), "cooldown set");
    }

    @Test
    void celestialPickaxeChargesWhileMiningThenDigsATunnel() {
        hold(ModTools.CELESTIAL_PICKAXE);
        BlockPos ahead = player.blockPosition().relative(player.getDirection());
        level.setBlock(ahead, Blocks.STONE.defaultBlockState(), 3);

        // A pickaxe with no charge refuses with PASS and leaves the stone ahead in place.
        assertEquals(InteractionResult.PASS, use(), "an empty charge refuses");
        assertTrue(level.getBlockState(ahead).is(Blocks.STONE));
        // Each corrupted ore mined (hardness 60) gives 3 of the 120 charge points.
        for (int i = 0; i < 40; i++) {
            stack.getItem().mineBlock(stack, level, ModBlocks.CORRUPTED_ORE.defaultBlockState(), BlockPos.ZERO, player);
        }
        // Each mineBlock call also costs one durability, so 40 calls leave a damage value of 40
        // while filling the 40 * 3 = 120 charge points.
        assertEquals(40, stack.getDamageValue());
        // The full charge digs out the stone ahead, and a second use right after finds the charge
        // empty and refuses again.
        assertEquals(InteractionResult.SUCCESS, use());
        assertTrue(level.getBlockState(ahead).isAir());
        assertEquals(InteractionResult.PASS, use(), "the charge is spent");
    }

    @Test
    void weaponsBurstOnTheirHits() {
        hold(ModTools.CHROMATIC_MACE);
        ServerPlayer target = targetAhead();
        // A hit on a target that is still alive sends no particles. The same hit on a target at
        // zero health bursts with CHROMATIC_HIT.
        stack.getItem().hurtEnemy(stack, target, player);
        assertTrue(level.getSentParticles().isEmpty(), "no burst while the target lives");
        target.setHealth(0.0f);
        stack.getItem().hurtEnemy(stack, target, player);
        assertTrue(level.getSentParticles().contains(Chroma.CHROMATIC_HIT));

        level.getSentParticles().clear();
        ModTools.CELESTIAL_SPEAR.hurtEnemy(new ItemStack(ModTools.CELESTIAL_SPEAR), target, player);
        ModTools.CORRUPTED_SPEAR.hurtEnemy(new ItemStack(ModTools.CORRUPTED_SPEAR), target, player);
        // distinct keeps the order in which particles were first sent, so the celestial spear's
        // particle must come before the corrupted spear's SNEEZE.
        assertEquals(List.of(Chroma.CELESTIAL_PARTICLE, ParticleTypes.SNEEZE), level.getSentParticles().stream().distinct().toList());
        // The chromatic spear's maximum durability is the sum of these two values, 2262 + 2012 =
        // 4274.
        assertEquals(2262 + 2012, new ItemStack(ModTools.CHROMATIC_SPEAR).getMaxDamage());
    }

    @Test
    void celestialLighterSparklesOnlyWhenItLightsAFire() {
        hold(ModTools.CELESTIAL_LIGHTER);
        level.setBlock(BlockPos.ZERO, Blocks.STONE.defaultBlockState(), 3);
        UseOnContext click = new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(BlockPos.ZERO), Direction.UP, BlockPos.ZERO, false));

        // Clicking the top face of the stone lights fire above it, sends 15 celestial particles
        // and costs one durability. A second click on the spot that is already burning returns
        // FAIL and sends nothing.
        assertEquals(InteractionResult.SUCCESS, stack.getItem().useOn(click));
        assertTrue(level.getBlockState(BlockPos.ZERO.above()).is(Blocks.FIRE));
        assertEquals(15, Collections.frequency(level.getSentParticles(), Chroma.CELESTIAL_PARTICLE));
        assertEquals(1, stack.getDamageValue());
        level.getSentParticles().clear();
        assertEquals(InteractionResult.FAIL, stack.getItem().useOn(click), "the spot is already burning");
        assertTrue(level.getSentParticles().isEmpty());
    }

    @Test
    void woodlandCarversFellTrees() {
        // Binds the LOGS tag to oak logs so the carvers recognise the trunk in this registry.
        BuiltInRegistries.BLOCK.bindTag(BlockTags.LOGS, List.of(Blocks.OAK_LOG));
        hold(ModShinyItems.WOODLAND_CARVER_RELIC);
        for (int y = 1; y <= 6; y++) {
            level.setBlock(new BlockPos(0, y, 0), Blocks.OAK_LOG.defaultBlockState(), 3);
        }
        // Logs stand at y 1 to 6. The felling runs on the server end tick rather than inside
        // mineBlock: the first tick clears y 1 to 4, the second clears y 5 and 6, and the damage
        // comes to 1 for the cut plus 6 for the logs.
        stack.getItem().mineBlock(stack, level, Blocks.OAK_LOG.defaultBlockState(), BlockPos.ZERO, player);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(level.getServer());
        assertTrue(level.getBlockState(new BlockPos(0, 4, 0)).isAir(), "four logs a tick");
        assertTrue(level.getBlockState(new BlockPos(0, 5, 0)).is(Blocks.OAK_LOG));
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(level.getServer());
        assertTrue(level.getBlockState(new BlockPos(0, 6, 0)).isAir());
        assertEquals(1 + 6, stack.getDamageValue(), "the cut, then one durability a felled log");

        // The legacy carver fells at once, inside mineBlock, and its logs at y 1 and y 3 leave a
        // gap at y 2 that stops the trunk.
        hold(ModShinyItems.WOODLAND_CARVER_LEGACY);
        level.setBlock(new BlockPos(0, 1, 0), Blocks.OAK_LOG.defaultBlockState(), 3);
        level.setBlock(new BlockPos(0, 3, 0), Blocks.OAK_LOG.defaultBlockState(), 3);
        stack.getItem().mineBlock(stack, level, Blocks.OAK_LOG.defaultBlockState(), BlockPos.ZERO, player);
        assertTrue(level.getBlockState(new BlockPos(0, 1, 0)).isAir());
        assertTrue(level.getBlockState(new BlockPos(0, 3, 0)).is(Blocks.OAK_LOG), "the trunk ends at the gap");

        // The charged carver needs the use held long enough. Both holdUse calls act on the same
        // stack: the first release after 30 ticks harvests nothing, and the second, after 59
        // ticks, clears the log at (3, 2, 0) and starts a cooldown.
        hold(ModShinyItems.WOODLAND_CARVER);
        level.setBlock(new BlockPos(3, 2, 0), Blocks.OAK_LOG.defaultBlockState(), 3);
        holdUse(30);
        assertTrue(level.getBlockState(new BlockPos(3, 2, 0)).is(Blocks.OAK_LOG), "an early release harvests nothing");
        holdUse(59);
        assertTrue(level.getBlockState(new BlockPos(3, 2, 0)).isAir());
        assertEquals(InteractionResult.FAIL, use(), "cooling down");
    }

    @Test
    void windChimeAndGaleScepterShootCharges() {
        // One use of the chime launches one charge and costs durability and a cooldown.
        hold(ModShinyItems.WIND_CHIME);
        assertEquals(InteractionResult.SUCCESS, use());
        assertEquals(1, spawned(WIndChimeCharge.class).size());
        assertWornAndCooling();

        // A plain use of the scepter fires one charge for one durability. A sneaking use adds
        // three charges, 4 in all, and raises the damage from 1 to 6, so the burst costs 5.
        hold(ModShinyItems.GALE_SCEPTER);
        use();
        assertEquals(1, spawned(WIndChimeCharge.class).size());
        assertEquals(1, stack.getDamageValue());
        player.setShiftKeyDown(true);
        use();
        assertEquals(4, spawned(WIndChimeCharge.class).size(), "a sneaking use fires a burst of three");
        assertEquals(6, stack.getDamageValue());
    }

    @Test
    void explosionCoreRainsTntOnlyUnderOpenSky() {
        hold(ModShinyItems.EXPLOSION_CORE);
        // With two items in the stack, the one used can be seen leaving. The stone at y 5 roofs
        // the clicked ground.
        stack.setCount(2);
        BlockPos ground = new BlockPos(0, 0, 0);
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(0, 5, 0), Blocks.STONE.defaultBlockState(), 3);
        UseOnContext click = new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));

        // Under the roof the core returns FAIL and spawns no TNT. With the roof gone it spawns 40
        // PrimedTnt, uses up one item and starts a cooldown.
        assertEquals(InteractionResult.FAIL, stack.getItem().useOn(click));
        assertTrue(spawned(PrimedTnt.class).isEmpty());
        level.removeBlock(new BlockPos(0, 5, 0), false);
        assertEquals(InteractionResult.SUCCESS, stack.getItem().useOn(click));
        assertEquals(40, spawned(PrimedTnt.class).size());
        assertEquals(1, stack.getCount());
        assertTrue(player.getCooldowns().isOnCooldown(stack));
    }

    @Test
    void eternalTorchBurnsTheNearestTargetWhileHeld() {
        hold(ModShinyItems.ETERNAL_TORCH);
        ServerPlayer target = targetAhead();
        float health = target.getHealth();
        // Ten held ticks must hurt the player standing ahead and cost durability and a cooldown.
        holdUse(10);
        assertTrue(target.getHealth() < health);
        assertWornAndCooling();
    }

    @Test
    void leapFeatherBoostsOncePerJump() {
        hold(ModShinyItems.LEAP_FEATHER);
        // The first use sets the upward speed to exactly 0.6 and costs one durability. Moving the
        // game time to 100 does not allow a second boost, because the player has not landed.
        assertEquals(InteractionResult.CONSUME, use());
        assertEquals(0.6, player.getDeltaMovement().y, 1e-9);
        assertEquals(1, stack.getDamageValue());
        level.setGameTime(100);
        assertEquals(InteractionResult.FAIL, use(), "no second boost before landing");
    }

    @Test
    void magnetLiftsTheFirstBlockInViewAndALeftClickThrowsIt() {
        hold(ModShinyItems.MAGNET);
        // The stone at z 6 is the first block in view, and the dirt at z 9 lies behind it along
        // the same line.
        BlockPos near = new BlockPos(0, 1, 6);
        BlockPos behind = new BlockPos(0, 1, 9);
        level.setBlock(near, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(behind, Blocks.DIRT.defaultBlockState(), 3);

        assertEquals(InteractionResult.CONSUME, use());
        // A single use tick lifts the stone. Its block becomes air, one BlockDisplay appears in
        // its place, and the dirt behind stays where it is.
        stack.getItem().onUseTick(level, player, stack, stack.getItem().getUseDuration(stack, player));
        assertTrue(level.getBlockState(near).isAir(), "lifted");
        assertTrue(level.getBlockState(behind).is(Blocks.DIRT));
        assertEquals(1, spawned(Display.BlockDisplay.class).size());

        // A left click reaches the magnet through AttackBlockCallback. It throws the carried stone
        // as a FallingBlockEntity moving 2.2 along Z, removes the display and starts a cooldown.
        AttackBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, near, Direction.NORTH);
        FallingBlockEntity thrown = spawned(FallingBlockEntity.class).getFirst();
        assertTrue(thrown.getBlockState().is(Blocks.STONE));
        assertEquals(2.2, thrown.getDeltaMovement().z, 1e-9, "thrown along the look at the throw cap");
        assertTrue(spawned(Display.BlockDisplay.class).stream().noneMatch(Entity::isAlive));
        assertTrue(player.getCooldowns().isOnCooldown(stack));
    }

    @Test
    void aMagnetThatBreaksWhileCarryingLetsTheBlockFall() {
        hold(ModShinyItems.MAGNET);
        // Leaves one point of durability.
        stack.setDamageValue(stack.getMaxDamage() - 1);
        BlockPos near = new BlockPos(0, 1, 6);
        level.setBlock(near, Blocks.STONE.defaultBlockState(), 3);

        assertEquals(InteractionResult.CONSUME, use());
        int duration = stack.getItem().getUseDuration(stack, player);
        // Durability drops every 10 used ticks, which breaks the last point.
        for (int used = 0; used <= 10; used++) {
            stack.getItem().onUseTick(level, player, stack, duration - used);
        }
        // When the last point breaks, the display goes away and the carried stone comes down as a
        // FallingBlockEntity instead of being lost.
        assertTrue(stack.isEmpty());
        assertTrue(spawned(Display.BlockDisplay.class).stream().noneMatch(Entity::isAlive));
        assertTrue(spawned(FallingBlockEntity.class).getFirst().getBlockState().is(Blocks.STONE));
    }

    @Test
    void inAdventureModeThePickaxeAndMagnetLeaveBlocksBe() {
        hold(ModTools.CELESTIAL_PICKAXE);
        // With mayBuild false, as in adventure mode, a fully charged pickaxe still leaves the
        // stone ahead, and the magnet below does not lift its block.
        player.getAbilities().mayBuild = false;
        BlockPos ahead = player.blockPosition().relative(player.getDirection());
        level.setBlock(ahead, Blocks.STONE.defaultBlockState(), 3);
        for (int i = 0; i < 40; i++) {
            stack.getItem().mineBlock(stack, level, ModBlocks.CORRUPTED_ORE.defaultBlockState(), BlockPos.ZERO, player);
        }
        use();
        assertTrue(level.getBlockState(ahead).is(Blocks.STONE));

        hold(ModShinyItems.MAGNET);
        player.getAbilities().mayBuild = false;
        BlockPos near = new BlockPos(0, 1, 6);
        level.setBlock(near, Blocks.STONE.defaultBlockState(), 3);
        use();
        stack.getItem().onUseTick(level, player, stack, stack.getItem().getUseDuration(stack, player));
        assertTrue(level.getBlockState(near).is(Blocks.STONE));
    }

    @Test
    void luckyPouchAndTotemChargeInTheInventory() {
        hold(ModShinyItems.LUCKY_POUCH);
        // The pouch stores its charge as inverted durability: a new pouch at damage 0 is full, and
        // after one roll the damage is max - 1. At game time 20, an inventory tick lowers the
        // damage by one, adding one charge point a second.
        assertEquals(InteractionResult.CONSUME, use(), "a new pouch is full");
        assertEquals(stack.getMaxDamage() - 1, stack.getDamageValue(), "the roll empties it");
        assertEquals(InteractionResult.FAIL, use());
        level.setGameTime(20);
        stack.getItem().inventoryTick(stack, level, player, EquipmentSlot.MAINHAND);
        assertEquals(stack.getMaxDamage() - 2, stack.getDamageValue(), "one charge point each second");

        hold(ModShinyItems.TOTOTOTEM);
        // After drainCharge, the totem ticked at game time 40 reads max - 2, the same one-point
        // gain per second as the pouch.
        RechargeableTotemItem.drainCharge(stack);
        assertFalse(RechargeableTotemItem.isFullyCharged(stack));
        level.setGameTime(40);
        stack.getItem().inventoryTick(stack, level, player, EquipmentSlot.MAINHAND);
        assertEquals(stack.getMaxDamage() - 2, stack.getDamageValue());
    }

    @Test
    void throwingItemsLaunchTheirProjectiles() {
        hold(ModShinyItems.SPIKY_STAFF);
        // Each throwing item must launch exactly one of its projectiles. The thrower's second use
        // fails while its cooldown runs.
        use();
        assertEquals(1, spawned(CactusProjectile.class).size());
        assertWornAndCooling();

        hold(ModShinyItems.THROWER);
        use();
        assertEquals(1, spawned(ThrowerBottleEntity.class).size());
        assertWornAndCooling();
        assertEquals(InteractionResult.FAIL, use());

        hold(ModShinyItems.FLIGHT_SPEED_UPGRADE);
        // The flight upgrade uses up one of its two items per throw.
        stack.setCount(2);
        use();
        assertEquals(1, spawned(FlightSpeedUpgradeSnowball.class).size());
        assertEquals(1, stack.getCount());

        hold(ModShinyItems.VOID_ARROW);
        // createArrow is called with an empty weapon stack and must still produce a VoidArrow.
        assertInstanceOf(VoidArrow.class, ((VoidArrowItem) stack.getItem()).createArrow(level, stack, player, ItemStack.EMPTY));
    }

    @Test
    void chargedItemsFireOnlyWhenHeldLongEnough() {
        hold(ModShinyItems.DEBRIS_LAUNCHER);
        // A release after 10 ticks leaves no live boulder. Holding for the full CHARGE_TICKS
        // launches one live boulder.
        holdUse(10);
        assertTrue(spawned(CharredBasaltBoulderEntity.class).stream().noneMatch(Entity::isAlive), "an early release drops the boulder");
        holdUse(DebrisLauncherItem.CHARGE_TICKS);
        assertEquals(1, spawned(CharredBasaltBoulderEntity.class).stream().filter(Entity::isAlive).count());
        assertWornAndCooling();

        hold(ModShinyItems.FIREBALL);
        // A 3-tick tap fires nothing but still starts the cooldown, so a new fireball stack is
        // held before the 8-tick use that fires.
        holdUse(3);
        assertTrue(spawned(FireballProjectileEntity.class).isEmpty());
        assertEquals(InteractionResult.FAIL, use(), "a tap still cools down");
        hold(ModShinyItems.FIREBALL);
        holdUse(8);
        assertEquals(1, spawned(FireballProjectileEntity.class).size());
        assertWornAndCooling();

        hold(ModShinyItems.VENEMOUS_DAGGER);
        // Forty held ticks throw exactly three daggers.
        holdUse(40);
        assertEquals(3, spawned(VenemousDaggerEntity.class).size());
        assertWornAndCooling();
    }

    @Test
    void reflectorStrikesBackOnlyWhileRaised() {
        hold(ModShinyItems.REFLECTOR);
        ServerPlayer attacker = targetAhead();
        float health = attacker.getHealth();
        // Before the reflector is raised, tryCounter returns false. Once use raises it, the
        // counter hits the attacker for 3 * 4.0 = 12 health.
        assertFalse(ReflectorItem.tryCounter(player, level, level.damageSources().playerAttack(attacker), 4.0f));
        use();
        assertTrue(ReflectorItem.tryCounter(player, level, level.damageSources().playerAttack(attacker), 4.0f));
        assertEquals(health - 12.0f, attacker.getHealth(), 0.001f, "three times the blow");
        assertWornAndCooling();
    }

    @Test
    void cloudWandLaysStepsWhileHeld() {
        hold(ModShinyItems.CLOUD_WAND);
        // Nine held ticks lay three cloud steps.
        holdUse(9);
        assertEquals(3, spawned(CloudStepEntity.class).size(), "one step every 4 ticks");
        assertWornAndCooling();
    }

    @Test
    void boomerangFliesAndASecondClickIsSwallowed() {
        hold(ModShinyItems.BOOMERANG);
        // The first throw empties the stack and spawns one boomerang. A new boomerang used while
        // that one still exists returns CONSUME and launches nothing.
        assertEquals(InteractionResult.SUCCESS, use());
        assertEquals(1, spawned(BoomerangEntity.class).size());
        assertTrue(stack.isEmpty());

        player.setItemInHand(InteractionHand.MAIN_HAND, stack = new ItemStack(ModShinyItems.BOOMERANG));
        assertEquals(InteractionResult.CONSUME, use());
        assertEquals(1, spawned(BoomerangEntity.class).size());
    }

    @Test
    void anAmethystShardBecomesAShadowShardDeepInTheEndOnly() {
        TestGame.start();
        ServerLevel end = new ServerLevel(TestGame.overworld().getServer(), Level.END);
        // The shard is tried in both the End and the overworld. At y -89 both return PASS. At y
        // -90 only the End returns SUCCESS, and it turns one of the two shards into a shadow
        // shard.
        for (ServerLevel where : List.of(end, TestGame.overworld())) {
            ServerPlayer player = TestGame.player(where);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.AMETHYST_SHARD, 2));
            player.setPos(0, -89, 0);
            assertEquals(InteractionResult.PASS, UseItemCallback.EVENT.invoker().interact(player, where, InteractionHand.MAIN_HAND));
            player.setPos(0, -90, 0);
            InteractionResult result = UseItemCallback.EVENT.invoker().interact(player, where, InteractionHand.MAIN_HAND);
            assertEquals(where == end ? InteractionResult.SUCCESS : InteractionResult.PASS, result);
            assertEquals(where == end ? 1 : 0, TestGame.count(player, ModItems.SHADOW_SHARD));
        }
    }

    @Test
    void soulcallerBoneAndDrillSpawnTheirHelpers() {
        hold(ModShinyItems.WOLF_SUMMONER);
        use();
        // The summoned wolf is tame and owned by the holder, and the summoner then refuses with
        // FAIL while it cools down.
        Wolf wolf = spawned(Wolf.class).getFirst();
        assertTrue(wolf.isTame());
        assertEquals(player, wolf.getOwner());
        assertWornAndCooling();
        assertEquals(InteractionResult.FAIL, use());

        hold(ModShinyItems.DRILL);
        use();
        assertEquals(1, spawned(DrillShockwaveEntity.class).size());
        assertWornAndCooling();
    }

    @Test
    void aHomingArrowTurnsTowardAMobBesideTheAim() {
        hold(ModShinyItems.HOMING_ARROW);
        // The Blaze stands 3 blocks to the side of the +Z aim line, 10 blocks ahead.
        Blaze blaze = new Blaze(new EntityType<>(Blaze::new), level);
        blaze.setPos(3, 0, 10);
        level.addFreshEntity(blaze);

        use();
        Arrow arrow = spawned(Arrow.class).getFirst();
        // The arrow leaves with no X speed. After one server end tick it has turned toward the
        // Blaze, so the steering runs in that tick, and the arrow flies without gravity.
        assertEquals(0, arrow.getDeltaMovement().x, 1e-9, "fired along the aim");
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(level.getServer());
        assertTrue(arrow.getDeltaMovement().x > 0, "turned toward the mob");
        assertTrue(arrow.isNoGravity());
        assertWornAndCooling();
    }
}
