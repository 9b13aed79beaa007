/*
 * Checks the mod's gear against its data files and game hooks. data loads data/<path>.json from
 * the test classpath. assertValuesRegistered builds on data to check that every id in a tag file
 * is registered. The other tests cover armour slots, the depth rule and its cave helmet asset, the
 * elytra trail, food effects, the handbook request, the compass and the tools tab. Tests that set
 * client state on the shared Minecraft instance clear it again when they finish.
 */
package com.garleria.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garleria.Chroma;
import com.garleria.TestGame;
import com.garleria.mixin.client.CaveArmorTextureMixin;
import com.garleria.network.OpenHandbookPayload;
import com.garleria.worldgen.sky.Skylands;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class GearTest {

    /**
     * Loads the resource through the class loader and fails with the path as the message if it is
     * missing. It parses the file as UTF-8 into a JsonObject, and try-with-resources closes the
     * stream even when parsing throws.
     */
    private static JsonObject data(String path) throws Exception {
        try (var in = GearTest.class.getClassLoader().getResourceAsStream("data/" + path + ".json")) {
            assertNotNull(in, path);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Each entry of the tag file's values array must be a plain id string such as
     * chroma:chromatic_ingot. The entry is parsed and looked up in the given registry, and a
     * failure message names both the file and the entry.
     */
    private static void assertValuesRegistered(Registry<?> registry, String tagFile) throws Exception {
        for (var value : data(tagFile).getAsJsonArray("values")) {
            assertTrue(registry.containsKey(Identifier.parse(value.getAsString())), tagFile + " " + value);
        }
    }

    @Test
    void theGearDataNamesWhatTheModRegisters() throws Exception {
        TestGame.start();
        for (String ingot : List.of("chromatic_ingot", "celestial_ingot", "corrupted_ingot")) {
            assertValuesRegistered(BuiltInRegistries.ITEM, "chroma/tags/item/" + ingot);
        }
        // The chromatic tool material's repair tag must be chroma:chromatic_ingot, the same id as
        // the ingot checked above.
        assertEquals(ModToolMaterials.CHROMATIC.repairItems().location(), Identifier.parse("chroma:chromatic_ingot"));
        for (String tag : List.of("needs_chromatic_tool", "needs_netherite_tool", "mineable/pickaxe")) {
            assertValuesRegistered(BuiltInRegistries.BLOCK, "minecraft/tags/block/" + tag);
        }
        // Every disc's song exists and plays a sound that ModSounds registers.
        for (var disc : List.of(ModTools.MUSIC_DISC_CELESTIAL, ModTools.MUSIC_DISC_CELESTIAL_REMIX, ModTools.MUSIC_DISC_ORIGIN,
                ModTools.MUSIC_DISC_HALLOWEEN, ModTools.MUSIC_DISC_CORRUPTED, ModTools.MUSIC_DISC_CORRUPTED_CPU)) {
            // A song id of namespace:path is read from data/<namespace>/jukebox_song/<path>.json,
            // and that file's sound_event id must be in the sound event registry.
            Identifier song = disc.getJukeboxSong().orElseThrow().identifier();
            JsonObject json = data(song.getNamespace() + "/jukebox_song/" + song.getPath());
            assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(Identifier.parse(json.get("sound_event").getAsString())), song.toString());
        }
        // The chromatic ingot's trim material id resolves to
        // data/<namespace>/trim_material/<path>.json in the same way.
        Identifier trim = ModItems.CHROMATIC_INGOT.getTrimMaterial().orElseThrow().identifier();
        assertNotNull(data(trim.getNamespace() + "/trim_material/" + trim.getPath()));
    }

    @Test
    void armourIsWornInItsSlotAndTheDepthRuleWantsAHelmet() {
        ServerPlayer player = TestGame.player(TestGame.overworld());
        assertEquals(EquipmentSlot.HEAD, new ItemStack(ModArmor.CORRUPTED_HELMET).get(DataComponents.EQUIPPABLE).slot());
        // The celestial elytra is cast to FlightSpeedElytraItem, and its multiplier must be
        // exactly 2.0.
        assertEquals(2.0f, ((FlightSpeedElytraItem) ModArmor.CELESTIAL_ELYTRA).getFlightSpeedMultiplier());

        // At y -66 the player needs protection and at y -65 does not, so the depth limit lies
        // between them. A chromatic helmet in the HEAD slot removes the need. A chromatic
        // chestplate forced into that same slot does not, so the rule checks which item is worn
        // there and not just whether the slot is filled.
        player.setPos(0, -66, 0);
        assertTrue(ChromaDepthProtection.needsProtection(player));
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModArmor.CHROMATIC_HELMET));
        assertFalse(ChromaDepthProtection.needsProtection(player));
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModArmor.CHROMATIC_CHESTPLATE));
        assertTrue(ChromaDepthProtection.needsProtection(player));
        player.setPos(0, -65, 0);
        assertFalse(ChromaDepthProtection.needsProtection(player));
    }

    @Test
    void theArmourLayerDrawsTheChromaticHelmetsCaveAssetAtDangerDepthInTheOverworld() throws Exception {
        TestGame.start();
        // The mixin handler is found by name through reflection and made accessible. It is called
        // on a new mixin instance with a null PoseStack and a null collector, so its answer must
        // come from the equippable, the stack and the client player's position alone.
        Method handler = CaveArmorTextureMixin.class.getDeclaredMethod("chroma$useCaveArmorAsset", Equippable.class,
                PoseStack.class, SubmitNodeCollector.class, ItemStack.class);
        handler.setAccessible(true);
        ItemStack helmet = new ItemStack(ModArmor.CHROMATIC_HELMET);
        Equippable equippable = helmet.get(DataComponents.EQUIPPABLE);
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel(Level.OVERWORLD);
        client.player = new LocalPlayer(client.level, "Deep");
        try {
            client.player.setPos(0, -66, 0);
            // At y -66 the handler returns the chroma:chromatic_cave asset key. At y -65 it
            // returns the helmet's own assetId unchanged.
            assertEquals(Optional.of(ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.parse("chroma:chromatic_cave"))),
                    handler.invoke(new CaveArmorTextureMixin(), equippable, null, null, helmet));
            client.player.setPos(0, -65, 0);
            assertEquals(equippable.assetId(), handler.invoke(new CaveArmorTextureMixin(), equippable, null, null, helmet));
        } finally {
            // Clears client.player and client.level even when an assertion fails, so later tests
            // do not inherit this client state.
            client.player = null;
            client.level = null;
        }
    }

    @Test
    void glidingWithAModElytraLeavesATrail() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModArmor.CELESTIAL_ELYTRA));

        // The first end-of-tick event, with the elytra worn but no gliding, sends no particles.
        // After startFallFlying, one more tick sends exactly one CELESTIAL_PARTICLE.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(level.getServer());
        assertTrue(level.getSentParticles().isEmpty(), "not gliding");
        player.startFallFlying();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(level.getServer());
        assertEquals(List.of(Chroma.CELESTIAL_PARTICLE), level.getSentParticles());
    }

    @Test
    void eatingTheModsFoodDoesWhatItsTooltipSays() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        // Health starts at 10 so the radish's heal has room to show: 10 + 4 = 14, which is two
        // hearts.
        player.setHealth(10.0f);

        ItemStack radish = new ItemStack(ModFood.HEARTY_RADISH);
        ModFood.HEARTY_RADISH.finishUsingItem(radish, level, player);
        assertEquals(14.0f, player.getHealth(), 0.001f, "two hearts healed");
        assertTrue(radish.isEmpty());

        ItemStack stew = new ItemStack(ModFood.HEARTY_STEW);
        // Finishing a stew returns a bowl. After a second stew, HEALTH_BOOST has amplifier 1, so
        // the first stew gives level 0 and each stew adds one.
        ItemStack bowl = ModFood.HEARTY_STEW.finishUsingItem(stew, level, player);
        assertTrue(bowl.is(Items.BOWL));
        ModFood.HEARTY_STEW.finishUsingItem(new ItemStack(ModFood.HEARTY_STEW), level, player);
        assertEquals(1, player.getEffect(MobEffects.HEALTH_BOOST).getAmplifier(), "the boost climbs one level a stew");

        ModFood.RAZORSHROOM.finishUsingItem(new ItemStack(ModFood.RAZORSHROOM), level, player);
        assertNotNull(player.getEffect(MobEffects.STRENGTH));
        // The razorshroom grants STRENGTH, and its item supplies a tooltip image for a stack of
        // itself.
        assertTrue(ModFood.RAZORSHROOM.getTooltipImage(new ItemStack(ModFood.RAZORSHROOM)).isPresent());
    }

    @Test
    void usingTheHandbookAsksTheClientToOpenIt() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        ItemStack book = new ItemStack(ModItems.CHROMA_HANDBOOK);
        player.setItemInHand(InteractionHand.MAIN_HAND, book);

        // Using the handbook on the server returns SUCCESS and sends an OpenHandbookPayload as the
        // last payload on the player's connection, so the client is the side that opens it.
        assertEquals(InteractionResult.SUCCESS, book.getItem().use(level, player, InteractionHand.MAIN_HAND));
        assertInstanceOf(OpenHandbookPayload.class, player.connection.getSentPayloads().getLast());
    }

    @Test
    void theCompassPointsAtTheOriginOnlyInTheSkylands() {
        TestGame.start();
        // A second ServerLevel is built on the same server with the Skylands dimension key.
        ServerLevel skylands = new ServerLevel(TestGame.overworld().getServer(), Skylands.DIMENSION);
        ServerPlayer player = TestGame.player(skylands);
        ItemStack compass = new ItemStack(ModItems.CELESTIAL_COMPASS);

        // An inventory tick in the Skylands writes a LODESTONE_TRACKER that targets the Skylands
        // at y 445. A tick in the overworld removes that component.
        compass.getItem().inventoryTick(compass, skylands, player, EquipmentSlot.MAINHAND);
        var target = compass.get(DataComponents.LODESTONE_TRACKER).target().orElseThrow();
        assertEquals(Skylands.DIMENSION, target.dimension());
        assertEquals(445, target.pos().getY());

        ServerLevel overworld = TestGame.overworld();
        compass.getItem().inventoryTick(compass, overworld, player, EquipmentSlot.MAINHAND);
        assertNull(compass.get(DataComponents.LODESTONE_TRACKER));
    }

    @Test
    void theToolsTabOpensWithATitleBannerThenTheHandbook() {
        TestGame.start();
        CreativeModeTab tab = ModItemGroup.CHROMA_ITEMGROUP_TOOLS;
        // buildContents has to run before getDisplayItems. The first TITLE_CELLS stacks are
        // markers for cells 0, 1, 2 and so on, all with the chromatic title texture, and the
        // handbook follows them. The tab must also be registered under 01chroma_tools:group.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters());
        List<ItemStack> items = tab.getDisplayItems();

        for (int cell = 0; cell < CreativeTabLayout.TITLE_CELLS; cell++) {
            CreativeTabLayout.TitleMarker marker = CreativeTabLayout.readMarker(items.get(cell));
            assertEquals(cell, marker.cell());
            assertEquals("chroma:textures/gui/inventory/title_chromatic.png", marker.texture().toString());
        }
        assertTrue(items.get(CreativeTabLayout.TITLE_CELLS).is(ModItems.CHROMA_HANDBOOK));
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(Identifier.fromNamespaceAndPath("01chroma_tools", "group")));
    }
}
