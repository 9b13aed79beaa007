/*
 * Checks GradientItemNameRegistry.getStyledName. The chromatic ingot's and celestial nugget's
 * names come back as a parent component with one sibling per character, colored along a gradient
 * with formatting codes removed. Other items' names, and names made only of codes, are returned as
 * the very same object.
 */
package com.garleria.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.garleria.TestGame;
import com.garleria.item.ModItems;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class GradientItemNameRegistryTest {

    /**
     * Reads a one-letter sibling's RGB. Only call it on colored letters, since an uncolored style
     * has a null color and the call would throw.
     */
    static int color(Component letter) {
        return letter.getStyle().getColor().getValue();
    }

    // What ItemStackNameGradientMixin returns as the item's name.
    static Component hoverName(ItemStack stack) {
        return GradientItemNameRegistry.getStyledName(stack, stack.getHoverName());
    }

    @Test
    void chromaticAndCelestialNamesRunThroughTheirGradientAndOthersStayAsTheyAre() {
        TestGame.start();
        ItemStack ingot = new ItemStack(ModItems.CHROMATIC_INGOT);
        // "§l" is a bold code. The styled name must drop it from its text.
        ingot.set(DataComponents.CUSTOM_NAME, Component.literal("§lMy Ingot"));

        // Formatting codes are dropped; letters go from gold to magenta and the space stays plain.
        Component name = hoverName(ingot);
        List<Component> letters = name.getSiblings();
        assertEquals("My Ingot", name.getString());
        assertEquals(0xFFD700, color(letters.getFirst()));
        assertEquals(0xEA2EEA, color(letters.getLast()));
        // Index 2 is the space in "My Ingot", and its style carries no color.
        assertNull(letters.get(2).getStyle().getColor());

        // The celestial gradient starts and ends on the same purple.
        List<Component> celestial = hoverName(new ItemStack(ModItems.CELESTIAL_NUGGET)).getSiblings();
        assertEquals(0x7F0097, color(celestial.getFirst()));
        assertEquals(0x7F0097, color(celestial.getLast()));

        Component plain = Component.literal("Handbook");
        // assertSame requires the passed component itself to come back, not an equal copy.
        assertSame(plain, GradientItemNameRegistry.getStyledName(new ItemStack(ModItems.CHROMA_HANDBOOK), plain));
        Component codesOnly = Component.literal("§a");
        // Even for the ingot, a name with nothing but a code has no letters to color, so it is
        // returned unchanged.
        assertSame(codesOnly, GradientItemNameRegistry.getStyledName(ingot, codesOnly));
    }
}
