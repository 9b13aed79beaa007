/*
 * Checks the client wiring after the mod starts. Each entity type in the chroma namespace must
 * have a renderer, and three block entity types must map to their own renderer classes. A handbook
 * payload sent from the server must leave the handbook home screen open.
 */
package com.garleria;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garleria.block.entity.ModBlockEntities;
import com.garleria.client.MonolithCompletionRenderer;
import com.garleria.client.OriginAltarRenderer;
import com.garleria.client.XpFountainRenderer;
import com.garleria.handbook.ChromaHandbookHomeScreen;
import com.garleria.network.OpenHandbookPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class ChromaClientTest {

    @Test
    void everyEntityTypeOfTheModHasARendererAndTheBlockEntitiesTheirs() {
        TestGame.start();

        int modTypes = 0;
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("chroma")) {
                modTypes++;
                // The failure message is the type's id, so a missing renderer names its entity.
                assertNotNull(Launcher.entityRenderers().get(type), BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
            }
        }
        // Without this check, a run with no chroma types would pass having checked nothing.
        assertTrue(modTypes > 0);
        assertInstanceOf(XpFountainRenderer.class, Launcher.blockEntityRenderers().get(ModBlockEntities.XP_FOUNTAIN));
        assertInstanceOf(OriginAltarRenderer.class, Launcher.blockEntityRenderers().get(ModBlockEntities.ORIGIN_ALTAR));
        assertInstanceOf(MonolithCompletionRenderer.class, Launcher.blockEntityRenderers().get(ModBlockEntities.MONOLITH));
    }

    @Test
    void anOpenHandbookPayloadOpensTheHandbookHomeScreen() {
        // TestGame.player starts the mod through overworld. The screen is read right after the
        // send with no tick in between, so the payload must be handled within the send call.
        ServerPlayNetworking.send(TestGame.player(TestGame.overworld()), new OpenHandbookPayload());

        assertInstanceOf(ChromaHandbookHomeScreen.class, Minecraft.getInstance().gui.screen());
    }
}
