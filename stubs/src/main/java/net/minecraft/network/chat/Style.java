// Stand-in for the host: the look of a chat text (colour and formats), kept as plain values.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, Set.of());

    private final TextColor color;
    private final Set<ChatFormatting> formats;

    private Style(TextColor color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    public TextColor getColor() {
        return color;
    }

    public Style withColor(TextColor color) {
        return new Style(color, formats);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    /**
     * Colour formats only join the set here; the host's Style turns them into the colour, and
     * RESET clears it.
     */
    public Style applyFormats(ChatFormatting... added) {
        Set<ChatFormatting> all = new LinkedHashSet<>(formats);
        all.addAll(Arrays.asList(added));
        return new Style(color, all);
    }

    // Values set here win over the ones already in the other style.
    public Style applyTo(Style other) {
        Set<ChatFormatting> all = new LinkedHashSet<>(other.formats);
        all.addAll(formats);
        return new Style(color != null ? color : other.color, all);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Style s && Objects.equals(s.color, color) && s.formats.equals(formats);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, formats);
    }
}
