/*
 * Exercises the charred caves through small world setups that share helpers. cave() lays a stone
 * floor, ghost() spawns a Ghost above it, and spawned() lists only live entities of a class.
 * wovenPlayer() and tick() drive ServerPlayerMixin's pressure handler after each host tick, so
 * timings are counted in calls to tick. Each test checks one stage, so the ghost's attack is
 * covered piece by piece: goal, boulder, then shockwave. The last test reads both the biome
 * modification registry and the mod's worldgen JSON files.
 */
package com.garleria.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.garleria.TestGame;
import com.garleria.Woven;
import com.garleria.block.ModBlocks;
import com.garleria.client.CharredPressureWarningClient;
import com.garleria.entities.CharredBasaltBoulderEntity;
import com.garleria.entities.CharredGhost;
import com.garleria.entities.DrillShockwaveEntity;
import com.garleria.entities.ModEntities;
import com.garleria.item.ModArmor;
import com.garleria.mixin.worldgen.ServerPlayerMixin;
import com.garleria.world.ModAttributes;
import com.google.gson.JsonObject;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The charred caves below the overworld: depth pressure, the charred ghost, its boulders and shockwaves, corrupted ore. */
class CharredCavesTest {
    // Stone floor top; the stand-in overworld ends at Y -64, so the caves are tested above it.
    private static final int FLOOR_Y = -50;

    /** Shows the ghost's goals; the host's goal selector is what runs them. */
    static final class Ghost extends CharredGhost {
        /**
         * The subclass only exposes goals, so it is built with the real CHARRED_GHOST type.
         */
        Ghost(Level level) {
            super(ModEntities.CHARRED_GHOST, level);
        }

        /**
         * The goal is found by its class's simple name; orElseThrow fails the test if the ghost
         * registered no such goal.
         */
        Goal rangedGoal() {
            return goalSelector.getAvailableGoals().stream().map(GoalSelector.Entry::goal)
                    .filter(goal -> goal.getClass().getSimpleName().equals("CharredGhostRangedAttackGoal")).findFirst().orElseThrow();
        }
    }

    /**
     * Lays a 25 by 25 stone square, x and z from -12 to 12, at Y -51, so entities placed at
     * FLOOR_Y stand on it.
     */
    private static ServerLevel cave() {
        ServerLevel level = TestGame.overworld();
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                level.setBlock(new BlockPos(x, FLOOR_Y - 1, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        return level;
    }

    private static Ghost ghost(ServerLevel level, double x) {
        Ghost ghost = new Ghost(level);
        // Three blocks above the floor, on the x axis.
        ghost.setPos(x, FLOOR_Y + 3, 0);
        level.addFreshEntity(ghost);
        return ghost;
    }

    private static <T extends Entity> List<T> spawned(ServerLevel level, Class<T> type) {
        // Removed entities are dropped, so a boulder that has landed or a spent shockwave is no
        // longer counted.
        return level.getAllEntities().stream().filter(type::isInstance).map(type::cast).filter(e -> !e.isRemoved()).toList();
    }

    // A player whose class carries ServerPlayerMixin, its handler run at the end of each tick.
    private static ServerPlayer wovenPlayer(ServerLevel level) throws Exception {
        ServerPlayer player = Woven.instance(ServerPlayerMixin.class, ServerPlayer.class, level.getServer(), level, "Deep");
        level.addFreshEntity(player);
        return player;
    }

    private static void tick(ServerPlayer player, int ticks) throws Exception {
        for (int t = 0; t < ticks; t++) {
            player.tick();
            // Each iteration is one game tick followed by one pressure check, so the counts in the
            // pressure test are counts of these pairs.
            Woven.handle(player, "chroma$applyCharredCavePressure");
        }
    }

    @Test
    void depthPressureHurtsAnUnprotectedPlayerAfterFourSecondsThenEveryTwo() throws Exception {
        ServerLevel level = TestGame.overworld();
        // What PlayerAttributesMixin adds to the player's attributes; the pressure handler reads it first.
        DefaultAttributes.register(EntityType.PLAYER, Player.createAttributes().add(ModAttributes.MAX_SATURATION).build());
        ServerPlayer player = wovenPlayer(level);
        // Y -70 is deep enough for pressure; the HUD test uses the same depth for its warning.
        player.setPos(0, -70, 0);
        float health = player.getHealth();
        // A known velocity lets the later check prove the pressure damage adds no knockback.
        player.setDeltaMovement(new Vec3(0.2, 0, 0));

        // 80 ticks is four seconds at 20 ticks per second, so tick 79 does nothing and tick 80
        // deals the first 4 damage.
        tick(player, 79);
        assertEquals(health, player.getHealth());
        tick(player, 1);
        assertEquals(health - 4.0f, player.getHealth());
        assertEquals(new Vec3(0.2, 0, 0), player.getDeltaMovement(), "no knockback");
        // Two seconds later, 40 ticks, a second hit brings the total to 8.
        tick(player, 40);
        assertEquals(health - 8.0f, player.getHealth());

        // A helmet resets the count: taking it off starts the grace period over.
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModArmor.CORRUPTED_HELMET));
        // Had the count kept running from the last hit, the 79 ticks after removal would cross a
        // 40-tick mark; health holding at 8 lost shows the full 80-tick grace restarted.
        tick(player, 200);
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        tick(player, 79);
        assertEquals(health - 8.0f, player.getHealth());
        // data throws an AssertionError when the file is missing, so this asserts the damage type
        // file exists.
        Worldgen.data("damage_type/charred_cave_pressure.json");
    }

    @Test
    void theWarningShowsDeepInTheOverworldUntilAHelmetIsWorn() {
        TestGame.start();
        Minecraft client = Minecraft.getInstance();
        // The shared client gets an overworld level and a local player; the finally block clears
        // both so later tests do not inherit them.
        client.level = new ClientLevel(Level.OVERWORLD);
        client.player = new LocalPlayer(client.level, "Deep");
        // No screen is open, so the HUD element is not hidden behind one.
        client.gui.setScreen(null);
        try {
            client.player.setPos(0, -70, 0);
            // A bare-headed player this deep gets exactly one draw, of the warning texture.
            assertEquals(List.of(CharredPressureWarningClient.WARNING_TEXTURE), drawHud());
            client.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModArmor.CELESTIAL_HELMET));
            // A celestial helmet also clears the warning, just as the corrupted helmet stops
            // pressure above.
            assertEquals(List.of(), drawHud());
        } finally {
            client.player = null;
            client.level = null;
        }
    }

    private static List<Identifier> drawHud() {
        GuiGraphicsExtractor hud = new GuiGraphicsExtractor(427, 240);
        // The element is looked up by its registered id and drawn with a zero delta; textures()
        // then lists what it drew.
        HudElementRegistry.elements().get(Identifier.fromNamespaceAndPath("chroma", "charred_pressure_warning"))
                .extract(hud, DeltaTracker.ZERO);
        return hud.textures();
    }

    @Test
    void theGhostThrowsABoulderOnlyFromRange() {
        ServerLevel level = cave();
        Ghost ghost = ghost(level, 0);
        ServerPlayer target = TestGame.player(level);
        target.setPos(3, FLOOR_Y, 0);
        ghost.setTarget(target);
        // At 3 blocks the target is in melee range, so the ranged goal refuses to start.
        assertFalse(ghost.rangedGoal().canUse(), "melee range");

        target.setPos(10, FLOOR_Y, 0);
        // At 10 blocks the goal may run, and a single goal tick throws one boulder.
        assertTrue(ghost.rangedGoal().canUse());
        ghost.rangedGoal().tick();
        assertEquals(1, spawned(level, CharredBasaltBoulderEntity.class).size());
        // A ghost tick after the throw is what switches the animation to ATTACK.
        ghost.tick();
        assertEquals(CharredGhost.Anim.ATTACK, ghost.getAnimState());
        ghost.rangedGoal().tick();
        // A second goal tick right away adds no boulder, so the count stays at one.
        assertEquals(1, spawned(level, CharredBasaltBoulderEntity.class).size(), "cooling down");
    }

    @Test
    void aGhostsBoulderChargesThenLandsAtTheTargetAsAShockwave() {
        ServerLevel level = cave();
        Ghost ghost = ghost(level, 0);
        ServerPlayer target = TestGame.player(level);
        target.setPos(10, FLOOR_Y, 0);
        // The boulder is built and configured directly, without the goal, so only its charge and
        // flight are tested.
        CharredBasaltBoulderEntity boulder = new CharredBasaltBoulderEntity(ModEntities.CHARRED_BASALT_BOULDER, level);
        boulder.configure(ghost, target);
        level.addFreshEntity(boulder);

        for (int t = 0; t < CharredBasaltBoulderEntity.CHARGE_TICKS; t++) {
            boulder.tick();
        }
        // After exactly CHARGE_TICKS ticks the boulder must already be released.
        assertTrue(boulder.isReleased());
        // The loop stops as soon as the boulder is removed; the assertion after it means landing
        // happened within FLIGHT_TICKS.
        for (int t = 0; t < CharredBasaltBoulderEntity.FLIGHT_TICKS && !boulder.isRemoved(); t++) {
            boulder.tick();
        }
        assertTrue(boulder.isRemoved());
        DrillShockwaveEntity wave = spawned(level, DrillShockwaveEntity.class).getFirst();
        // The shockwave must sit within 0.1 of the target's spot at x 10 on the floor; the message
        // prints where it actually is.
        assertTrue(wave.position().distanceTo(new Vec3(10, FLOOR_Y, 0)) < 0.1, wave.position().toString());
    }

    @Test
    void aGhostsShockwaveHitsOnceAroundItForTheGhostsDamage() {
        ServerLevel level = cave();
        // The wave is set at the origin: the ghost at x 2 and the near player at x 3 are inside
        // its reach, the far player at z 7 is not.
        Ghost ghost = ghost(level, 2);
        ServerPlayer near = TestGame.player(level);
        near.setPos(3, FLOOR_Y, 0);
        ServerPlayer far = TestGame.player(level);
        far.setPos(0, FLOOR_Y, 7);
        float health = near.getHealth();
        DrillShockwaveEntity wave = new DrillShockwaveEntity(ModEntities.DRILL_SHOCKWAVE, level);
        // As the ghost's boulder lands.
        wave.configureAtExactImpact(ghost, new Vec3(0, FLOOR_Y, 0));
        level.addFreshEntity(wave);

        // Two ticks must be enough for the hit to land.
        wave.tick();
        wave.tick();
        // The loss equals CHARRED_GHOST_DAMAGE, and the ghost that sources the wave keeps full
        // health though it stands nearby.
        assertEquals(health - DrillShockwaveEntity.CHARRED_GHOST_DAMAGE, near.getHealth());
        assertEquals(health, far.getHealth());
        assertEquals(ghost.getMaxHealth(), ghost.getHealth());
        // Counting starts at 2 for the ticks already run, so the wave gets DURATION_TICKS +
        // CRACK_FADE_TICKS ticks in all before it must be gone.
        for (int t = 2; t < DrillShockwaveEntity.DURATION_TICKS + DrillShockwaveEntity.CRACK_FADE_TICKS; t++) {
            wave.tick();
        }
        assertTrue(wave.isRemoved());
    }

    @Test
    void corruptedOreIsAddedToOverworldBiomesInStoneAndDeepslate() {
        TestGame.start();
        // Finds the added feature by its placed-feature id; orElseThrow fails if the ore was never
        // added.
        BiomeModifications.AddedFeature ore = BiomeModifications.getAddedFeatures().stream()
                .filter(added -> added.placedFeature().identifier().toString().equals("chroma:corrupted_ore")).findFirst().orElseThrow();
        assertEquals(GenerationStep.Decoration.UNDERGROUND_ORES, ore.step());
        // The selector must accept the overworld and reject the nether.
        assertTrue(ore.selector().test(in(Level.OVERWORLD)));
        assertFalse(ore.selector().test(in(Level.NETHER)));

        JsonObject placed = Worldgen.data("worldgen/placed_feature/corrupted_ore.json");
        assertEquals("chroma:corrupted_ore", placed.get("feature").getAsString());
        // Each target's config.targets[].state.Name is mapped to its registered block, and the
        // list must be the stone ore and then the deepslate ore, in that order.
        List<String> states = Worldgen.data("worldgen/configured_feature/corrupted_ore.json").getAsJsonObject("config")
                .getAsJsonArray("targets").asList().stream()
                .map(target -> target.getAsJsonObject().getAsJsonObject("state").get("Name").getAsString()).toList();
        assertEquals(List.of(ModBlocks.CORRUPTED_ORE, ModBlocks.DEEPSLATE_CORRUPTED_ORE),
                states.stream().map(id -> BuiltInRegistries.BLOCK.getValue(Identifier.parse(id))).toList());
    }

    /**
     * The context has no biome key, and canGenerateIn compares dimensions by reference, so the ore
     * selector must decide by dimension alone.
     */
    private static BiomeSelectionContext in(ResourceKey<Level> dimension) {
        return new BiomeSelectionContext() {
            @Override
            public ResourceKey<Biome> getBiomeKey() {
                return null;
            }

            @Override
            public boolean canGenerateIn(ResourceKey<Level> where) {
                return where == dimension;
            }
        };
    }
}
