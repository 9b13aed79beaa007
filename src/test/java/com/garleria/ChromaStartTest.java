/*
 * Checks what starting the mod leaves in the game and what a joining player receives. The first
 * test looks up one chroma id per kind of content in the built-in registries and reads the forest
 * ostrich's default max health. It also checks that both payload types are registered for their
 * directions. The second test fires the join event twice for one player and expects each reward
 * exactly once.
 */
package com.garleria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garleria.item.ModItems;
import com.garleria.item.ModTools;
import com.garleria.network.OpenHandbookPayload;
import com.garleria.network.SpellTowerModePayload;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import org.junit.jupiter.api.Test;

class ChromaStartTest {

    private static void assertRegistered(Registry<?> registry, String path) {
        // The message joins the registry's key and the path, so a failure names both.
        assertTrue(registry.containsKey(Identifier.fromNamespaceAndPath("chroma", path)), registry.key().identifier() + " " + path);
    }

    @Test
    @SuppressWarnings("unchecked")
    void startRegistersTheModsContentByItsIds() {
        TestGame.start();

        assertRegistered(BuiltInRegistries.BLOCK, "xp_fountain");
        assertRegistered(BuiltInRegistries.ITEM, "chroma_handbook");
        assertRegistered(BuiltInRegistries.BLOCK_ENTITY_TYPE, "origin_altar");
        assertRegistered(BuiltInRegistries.MENU, "hot_candle");
        assertRegistered(BuiltInRegistries.SOUND_EVENT, "music_disc.celestial");
        assertRegistered(BuiltInRegistries.PARTICLE_TYPE, "sparkle_particle");
        assertRegistered(BuiltInRegistries.ENTITY_TYPE, "origin_rune");
        // The unchecked cast turns the looked-up EntityType<?> into the living-entity type that
        // DefaultAttributes.getSupplier takes.
        EntityType<? extends LivingEntity> ostrich = (EntityType<? extends LivingEntity>) BuiltInRegistries.ENTITY_TYPE
                .getValue(Identifier.fromNamespaceAndPath("chroma", "forest_ostrich"));
        assertTrue(DefaultAttributes.getSupplier(ostrich).getValue(Attributes.MAX_HEALTH) > 0);
        // The handbook opener must be registered as sent by the server, and the spell tower mode
        // as sent by the client.
        assertTrue(PayloadTypeRegistry.clientboundPlay().contains(OpenHandbookPayload.TYPE));
        assertTrue(PayloadTypeRegistry.serverboundPlay().contains(SpellTowerModePayload.TYPE));
    }

    @Test
    void aJoiningPlayerGetsTheHandbookAndTheHalloweenGreetingWithItsItemOnce() {
        ServerPlayer player = TestGame.player(TestGame.overworld());

        // The second identical join proves the rewards are given only once. Null is passed for the
        // packet sender, so the join handlers must run without one.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, null, player.getServer());
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, null, player.getServer());

        assertEquals(1, TestGame.count(player, ModItems.CHROMA_HANDBOOK));
        assertEquals(1, TestGame.count(player, ModTools.HALLOWEEN_EVENT));
        assertEquals(1, player.getReceivedMessages().stream().filter(m -> m.getString().contains("Bat Harvest")).count());
    }
}
