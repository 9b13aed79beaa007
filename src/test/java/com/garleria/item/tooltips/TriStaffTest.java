/*
 * Checks that the Tri staff, clicked through the client's pre-attack callback with the local
 * player, summons one passive Tri owned by the server player. It then checks that, with that
 * server player sneaking, each further click flips the Tri between active and passive without
 * adding a second one. Both players hold a staff, but only the local one is passed to the
 * callback. The ownership assertion therefore needs the click to reach the server player.
 */
package com.garleria.item.tooltips;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garleria.TestGame;
import com.garleria.entities.Tri;
import com.garleria.item.ModPets;
import java.util.List;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class TriStaffTest {

    /** A left-click on the client, whose attack callback sends the command to the server. */
    private static void attack(LocalPlayer local) {
        // The invoker's return value is ignored; every check in the test reads the world
        // afterwards instead.
        ClientPreAttackCallback.EVENT.invoker().onClientPlayerPreAttack(Minecraft.getInstance(), local, 1);
    }

    @Test
    void theStaffSummonsTriAndTheClientsCommandClickTogglesItsMode() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModPets.TRI_STAFF));
        LocalPlayer local = new LocalPlayer(new ClientLevel(Level.OVERWORLD), "Tester");
        local.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModPets.TRI_STAFF));

        attack(local);
        // This searches 8 blocks around the player's box, and the predicate accepts any Tri, so
        // the count of one also excludes stray Tris nearby.
        List<Tri> tris = level.getEntitiesOfClass(Tri.class, player.getBoundingBox().inflate(8), tri -> true);
        assertEquals(1, tris.size(), "the command click summons one Tri");
        Tri tri = tris.getFirst();
        assertTrue(tri.isOwnedBy(player));
        assertEquals(Tri.ControlMode.PASSIVE, tri.getControlMode());

        // Sneaking is set on the server player, not the local one that sends the click; from here
        // each click is expected to toggle the mode rather than summon.
        player.setShiftKeyDown(true);
        attack(local);
        assertEquals(Tri.ControlMode.ACTIVE, tri.getControlMode());
        attack(local);
        assertEquals(Tri.ControlMode.PASSIVE, tri.getControlMode());
        // Unlike the first search, this skips removed entities, so the two toggles must leave
        // exactly one live Tri near the player.
        assertEquals(1, level.getEntitiesOfClass(Tri.class, player.getBoundingBox().inflate(8), t -> !t.isRemoved()).size());
    }
}
