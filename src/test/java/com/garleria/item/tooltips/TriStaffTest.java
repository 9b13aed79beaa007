package com.garleria.item.tooltips;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garleria.TestGame;
import com.garleria.entities.Tri;
import com.garleria.item.ModPets;
import com.garleria.network.TriStaffCommandPayload;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class TriStaffTest {

    @Test
    void theStaffSummonsTriAndTheCommandClickTogglesItsMode() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModPets.TRI_STAFF));

        ServerPlayNetworking.receive(player.connection, new TriStaffCommandPayload());
        List<Tri> tris = level.getEntitiesOfClass(Tri.class, player.getBoundingBox().inflate(8), tri -> true);
        assertEquals(1, tris.size(), "the command click summons one Tri");
        Tri tri = tris.getFirst();
        assertTrue(tri.isOwnedBy(player));
        assertEquals(Tri.ControlMode.PASSIVE, tri.getControlMode());

        player.setShiftKeyDown(true);
        ServerPlayNetworking.receive(player.connection, new TriStaffCommandPayload());
        assertEquals(Tri.ControlMode.ACTIVE, tri.getControlMode());
        ServerPlayNetworking.receive(player.connection, new TriStaffCommandPayload());
        assertEquals(Tri.ControlMode.PASSIVE, tri.getControlMode());
        assertEquals(1, level.getEntitiesOfClass(Tri.class, player.getBoundingBox().inflate(8), t -> !t.isRemoved()).size());
    }
}
