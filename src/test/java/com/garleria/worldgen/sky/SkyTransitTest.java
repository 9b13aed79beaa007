/*
 * Runs the Skylands transit through its server tick listener with two fall-flying players at Y 300
 * moving upward, only one wearing an elytra from the mod's tag. After one tick the wearer is in
 * the Skylands at the same height and still gliding, while the other stays and gets a message. The
 * wearer is then set below Y 282 moving down and returns only after the transfer cooldown. The
 * test also checks the order of the sky transition payloads sent to the wearer.
 */
package com.garleria.worldgen.sky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.garleria.TestGame;
import com.garleria.item.ModArmor;
import com.garleria.network.SkyTransitionPayload;
import com.garleria.tags.ModTags;
import com.garleria.worldgen.Worldgen;
import com.google.gson.JsonElement;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class SkyTransitTest {

    @Test
    void aTaggedElytraGlidesIntoTheSkylandsAtY300AndBackBelowY282() {
        // The game must be started so that the registry lookups below find the mod's items.
        TestGame.start();
        // What the host loads from the mod's tag file.
        List<Item> elytras = new ArrayList<>();
        // Each tag value is resolved through the item registry, as plain item ids.
        for (JsonElement id : Worldgen.data("tags/item/skylands_elytras.json").getAsJsonArray("values")) {
            elytras.add(BuiltInRegistries.ITEM.getValue(Identifier.parse(id.getAsString())));
        }
        // The tag is bound by hand, so the transit check sees the tag file's contents.
        BuiltInRegistries.ITEM.bindTag(ModTags.SKYLANDS_ELYTRAS, elytras);
        // Both levels belong to the same server, which is the one the tick listener gets.
        MinecraftServer server = new MinecraftServer();
        ServerLevel overworld = new ServerLevel(server, Level.OVERWORLD);
        ServerLevel skylands = new ServerLevel(server, Skylands.DIMENSION);
        ServerPlayer glider = TestGame.player(overworld);
        ServerPlayer plain = TestGame.player(overworld);
        // Only the glider wears the chromatic elytra; the plain player has an empty chest slot.
        glider.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModArmor.CHROMATIC_ELYTRA));
        // Both players start alike, flying at Y 300 and rising, so only the chest slot differs.
        for (ServerPlayer player : List.of(glider, plain)) {
            player.startFallFlying();
            player.setPos(0.5, 300.0, 0.5);
            player.setDeltaMovement(new Vec3(0.0, 0.5, 0.0));
        }

        // Each tick only fires the END_SERVER_TICK listeners, with nothing else of the server
        // loop.
        tick(server, 1);
        assertSame(skylands, glider.level());
        // The transfer keeps the height: Y 300 in the overworld becomes Y 300 in the Skylands.
        assertEquals(300.0, glider.getY());
        assertTrue(glider.isFallFlying());
        assertSame(overworld, plain.level());
        assertEquals(300.0, plain.getY());
        // The first message received is the untranslated key.
        assertEquals("message.chroma.skylands.elytra_required", plain.getReceivedMessages().getFirst().getString());

        // Y 281 lies below 282 and the glider is moving down, so a descent is due.
        glider.setPos(0.5, 281.0, 0.5);
        glider.setDeltaMovement(new Vec3(0.0, -0.5, 0.0));
        // The transfer cooldown holds the glider in the Skylands for 50 ticks.
        tick(server, 49);
        assertSame(skylands, glider.level());
        // The 50th tick after the ascent is the first one on which the glider may transfer back.
        tick(server, 1);
        assertSame(overworld, glider.level());
        assertEquals(281.0, glider.getY());
        // Only transition payloads are compared: 1 from the ascent, then -1 from the descent, in
        // that order.
        assertEquals(List.of(new SkyTransitionPayload(1), new SkyTransitionPayload(-1)),
                glider.connection.getSentPayloads().stream().filter(SkyTransitionPayload.class::isInstance).toList());
    }

    private static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Fires the listeners once per tick, the given number of times.
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
    }
}
