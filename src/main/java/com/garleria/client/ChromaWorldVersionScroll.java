/*
 * Keeps registered string widgets in a weak map keyed by widget. Each registration recomputes the
 * widest message across all entries, pads every shorter message with trailing spaces up to it, and
 * sets each widget to scroll within its own max width. Weak keys let widgets dropped elsewhere
 * leave the map without an unregister call, and the synchronized register serializes map updates.
 */
package com.garleria.client;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.network.chat.Component;

/**
 * Keeps the world version labels aligned by padding all of them with spaces to the same text width.
 */
public final class ChromaWorldVersionScroll {
    private static final Map<StringWidget, Entry> ENTRIES = new WeakHashMap<>();

    private ChromaWorldVersionScroll() {
    }

    public static synchronized void register(StringWidget widget, Component message, int maxWidth, Font font) {
        ENTRIES.put(widget, new Entry(message, maxWidth, font));
        refresh();
    }

    private static void refresh() {
        int maxTextWidth = 0;
        for (Entry entry : ENTRIES.values()) {
            maxTextWidth = Math.max(maxTextWidth, entry.font.width(entry.message));
        }

        for (Map.Entry<StringWidget, Entry> entry : ENTRIES.entrySet()) {
            Entry value = entry.getValue();
            StringWidget widget = entry.getKey();

            Component padded = padToWidth(value.message, value.font, maxTextWidth);
            widget.setMessage(padded);
            widget.setMaxWidth(value.maxWidth, StringWidget.TextOverflow.SCROLLING);
        }
    }

    private static Component padToWidth(Component message, Font font, int targetWidth) {
        int width = font.width(message);
        // The widest message, and any message tying it, is left unpadded.
        if (width >= targetWidth) {
            return message;
        }

        int spaceWidth = Math.max(1, font.width(" "));
        // Ceiling division estimates the count: target 50, width 38 and space 4 give (12 + 3) / 4
        // = 3 spaces; the loop below adds more only if the measured sum still falls short. The
        // max(1, ...) on spaceWidth prevents division by zero.
        int spacesNeeded = Math.max(1, (targetWidth - width + (spaceWidth - 1)) / spaceWidth);
        String spaces = " ".repeat(spacesNeeded);

        while (font.width(message) + font.width(spaces) < targetWidth) {
            spaces += " ";
        }

        return Component.empty().append(message).append(Component.literal(spaces));
    }

    private record Entry(Component message, int maxWidth, Font font) {
    }
}
