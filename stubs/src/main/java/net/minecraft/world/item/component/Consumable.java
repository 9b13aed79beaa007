// Stand-in for the host: how an item is consumed (time, pose, effects).
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.consume_effects.ConsumeEffect;

public record Consumable(float consumeSeconds, ItemUseAnimation animation, boolean hasConsumeParticles, List<ConsumeEffect> onConsume) {
    public int consumeTicks() {
        return (int) (consumeSeconds * 20.0F);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * This builder can only add effects. Time, pose and particles keep their defaults, and no
     * consume sound is kept.
     */
    public static class Builder {
        private float consumeSeconds = 1.6F;
        private ItemUseAnimation animation = ItemUseAnimation.EAT;
        private boolean hasConsumeParticles = true;
        private final List<ConsumeEffect> onConsume = new ArrayList<>();

        public Builder onConsume(ConsumeEffect effect) {
            onConsume.add(effect);
            return this;
        }

        public Consumable build() {
            return new Consumable(consumeSeconds, animation, hasConsumeParticles, List.copyOf(onConsume));
        }
    }
}
