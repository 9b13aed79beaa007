/*
 * Checks OriginRuneLayout with one fixed seed: the centre cell's origin is the world origin, each
 * cell origin maps back to itself, and neighbouring cells lie about one grid step away. A second
 * test takes one cell origin, builds every rune slot's target site, and checks that each site
 * keeps its slot and origin, sits above the island surfaces, and differs from the others and from
 * the same slot under another seed.
 */
package com.garleria.worldgen.sky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class OriginRuneLayoutTest {
    /**
     * A fixed seed makes every layout here repeatable from run to run.
     */
    private static final long SEED = 4_242_424_242L;

    @Test
    void worldOriginIsTheCentreCellAndNearestToItsSurroundings() {
        assertEquals(BlockPos.ZERO, OriginRuneLayout.origin(SEED, 0, 0));
        // The point (400, -900) lies closer to the world origin than to any other cell's origin,
        // so it maps to ZERO.
        assertEquals(BlockPos.ZERO, OriginRuneLayout.currentOriginFor(SEED, 400, -900));
    }

    @Test
    void everyCellOriginIsFoundAgainFromItsOwnPosition() {
        // 25 cells, from -2 to 2 on each axis, are checked in both directions.
        for (int gx = -2; gx <= 2; gx++) {
            for (int gz = -2; gz <= 2; gz++) {
                BlockPos origin = OriginRuneLayout.origin(SEED, gx, gz);
                assertEquals(origin, OriginRuneLayout.currentOriginFor(SEED, origin.getX(), origin.getZ()), gx + "," + gz);
            }
        }
        // Other cells sit about one grid step apart, never on the world origin.
        BlockPos neighbour = OriginRuneLayout.origin(SEED, 1, 0);
        double distance = Math.hypot(neighbour.getX(), neighbour.getZ());
        // The neighbour must lie within 1600 blocks of ORIGIN_GRID_STEP from the world origin.
        assertTrue(distance > OriginRuneLayout.ORIGIN_GRID_STEP - 1600 && distance < OriginRuneLayout.ORIGIN_GRID_STEP + 1600, "" + distance);
    }

    @Test
    void fiveTargetsAreDistinctSitesInTheSkyRememberingSlotAndOrigin() {
        BlockPos origin = OriginRuneLayout.origin(SEED, 1, -1);
        Set<BlockPos> seen = new HashSet<>();
        for (int slot = 0; slot < OriginRuneLayout.RUNE_COUNT; slot++) {
            OriginRuneLayout.Site site = OriginRuneLayout.targetSite(SEED, origin, slot);
            assertEquals(slot, site.slot());
            assertEquals(origin, site.origin());
            // targetSite and target must agree on the same position.
            assertEquals(site.pos(), OriginRuneLayout.target(SEED, origin, slot));
            // Island surfaces start at Y 400; the fallback point sits at 430.
            assertTrue(site.pos().getY() > 400, site.pos().toString());
            // HashSet.add returns false for a repeat, so two slots sharing a site fail here.
            assertTrue(seen.add(site.pos()));
        }
        // Changing only the seed must move slot 0's target.
        assertNotEquals(OriginRuneLayout.target(SEED, origin, 0), OriginRuneLayout.target(SEED + 1, origin, 0));
    }
}
