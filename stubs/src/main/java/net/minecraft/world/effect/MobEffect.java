// Stand-in for the host: a kind of status effect, with the attribute modifiers it applies.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final List<AttributeTemplate> attributeModifiers = new ArrayList<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, Identifier id, double amount, AttributeModifier.Operation operation) {
        // Appends even if the attribute already has a template; Minecraft keeps one template per
        // attribute, so a later one replaces it.
        attributeModifiers.add(new AttributeTemplate(attribute, id, amount, operation));
        return this;
    }

    public List<AttributeTemplate> getAttributeModifiers() {
        return Collections.unmodifiableList(attributeModifiers);
    }

    // One modifier per level: the amount is multiplied by (amplifier + 1).
    public record AttributeTemplate(Holder<Attribute> attribute, Identifier id, double amount, AttributeModifier.Operation operation) {
        public AttributeModifier create(int amplifier) {
            return new AttributeModifier(id, amount * (amplifier + 1), operation);
        }
    }
}
