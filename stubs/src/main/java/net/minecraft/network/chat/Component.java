// Stand-in for the host: a piece of chat text; it keeps its plain text so a run can read it.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText {
    // Literal text, or the translation key (with its arguments in brackets, if any), then the siblings.
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return MutableComponent.ofLiteral(text);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.ofTranslation(key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.ofTranslation(key, args);
    }

    static MutableComponent empty() {
        return MutableComponent.ofLiteral("");
    }

}
