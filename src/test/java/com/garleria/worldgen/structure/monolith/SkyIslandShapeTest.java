/*
 * Checks SkyIslandShape.sample, which maps a seed and an x, z position to a column or to null
 * where no island lies. One test needs a ring of points around the origin to stay empty; the other
 * walks an area far from it and checks each column's height bounds, its edge value and its type,
 * and that a repeated call gives an equal column.
 */
package com.garleria.worldgen.structure.monolith;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SkyIslandShapeTest {
    private static final long SEED = 987_654_321L;

    @Test
    void theRitualSiteAtTheWorldOriginStaysClearOfIslands() {
        // Steps of 20 from -40 to 40 give 25 points: x and z each take -40, -20, 0, 20 and 40, and
        // every point must be null.
        for (int x = -40; x <= 40; x += 20) {
            for (int z = -40; z <= 40; z += 20) {
                assertNull(SkyIslandShape.sample(SEED, x, z));
            }
        }
    }

    @Test
    void columnsHangInTheSkyWithTheirUndersideBelowTheSurface() {
        int covered = 0;
        int open = 0;
        // 16-block steps from 2000 while below 3000 give 63 values per axis, 2000 to 2992, so 3969
        // samples.
        for (int x = 2000; x < 3000; x += 16) {
            for (int z = 2000; z < 3000; z += 16) {
                SkyIslandShape.Column column = SkyIslandShape.sample(SEED, x, z);
                if (column == null) {
                    open++;
                    continue;
                }
                covered++;
                assertTrue(column.top() >= 390 && column.top() < 520, "top " + column.top());
                // Strictly below top minus 6: with top 400 the bottom may be at most 393, so a
                // column is at least 7 blocks deep.
                assertTrue(column.bottom() < column.top() - 6, "bottom " + column.bottom());
                assertTrue(column.edge() > 0.0, "edge " + column.edge());
                // Type 2 may only come with island 0.
                assertTrue(column.type() != 2 || column.island() == 0, "only a main island is a sealed lake");
                // A second call with the same inputs must be equal by equals, so sampling keeps no
                // hidden state.
                assertEquals(column, SkyIslandShape.sample(SEED, x, z));
            }
        }
        // Needing both counts keeps the area from being all sky, where the loop checks nothing, or
        // all island.
        assertTrue(covered > 0 && open > 0, covered + " covered, " + open + " open");
    }
}
