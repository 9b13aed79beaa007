// Stand-in for the host: a text that can be measured and split into lines.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
