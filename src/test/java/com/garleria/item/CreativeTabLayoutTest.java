/*
 * Checks how CreativeTabLayout pads rows and lays out title markers. The output lambda records
 * every stack it receives in tab, and records in search only the stacks whose visibility is not
 * PARENT_TAB_ONLY. Comparing the two lists shows what reaches the tab compared with the search
 * tab.
 */
package com.garleria.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garleria.TestGame;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class CreativeTabLayoutTest {

    @Test
    void aTitleStartsOnANewRowAndItsMarkersStayOutOfTheSearchTab() {
        TestGame.start();
        List<ItemStack> tab = new ArrayList<>();
        List<ItemStack> search = new ArrayList<>();
        CreativeTabLayout layout = new CreativeTabLayout((stack, visibility) -> {
            tab.add(stack);
            if (visibility != CreativeModeTab.TabVisibility.PARENT_TAB_ONLY) {
                search.add(stack);
            }
        });

        layout.accept(ModItems.CHROMA_HANDBOOK);
        layout.title("chroma:textures/gui/inventory/title_celestial.png");

        // Eight fillers close the handbook's row, then the title fills the next two rows.
        assertEquals(1 + 8 + CreativeTabLayout.TITLE_CELLS, tab.size());
        // Index 8 holds the last filler, whose marker cell reads -1. Indices 9 to 26 hold title
        // cells 0 to 17, which matches two rows of 9 cells after the handbook's row of 1 + 8.
        assertEquals(-1, CreativeTabLayout.readMarker(tab.get(8)).cell());
        assertEquals(0, CreativeTabLayout.readMarker(tab.get(9)).cell());
        assertEquals(17, CreativeTabLayout.readMarker(tab.get(26)).cell());
        assertTrue(tab.subList(1, tab.size()).stream().allMatch(CreativeTabLayout::isMarker));
        // The only stack in search is the handbook itself, and it carries no marker data, so
        // fillers and title cells all stay out of the search tab.
        assertEquals(1, search.size());
        assertNull(CreativeTabLayout.readMarker(search.getFirst()));
        // readMarker returns null for a marker item whose stack has no marker data.
        assertNull(CreativeTabLayout.readMarker(new ItemStack(ModItems.CREATIVE_TAB_LAYOUT_MARKER)), "a marker without its data");
    }
}
