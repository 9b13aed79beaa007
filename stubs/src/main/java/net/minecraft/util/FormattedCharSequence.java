// Stand-in for the host: one line of text ready to draw; it keeps its plain text.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String getString();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
