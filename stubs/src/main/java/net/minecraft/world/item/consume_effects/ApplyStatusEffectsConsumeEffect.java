// Stand-in for the host: gives status effects to whoever consumed the item.
package net.minecraft.world.item.consume_effects;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record ApplyStatusEffectsConsumeEffect(List<MobEffectInstance> effects, float probability) implements ConsumeEffect {
    public ApplyStatusEffectsConsumeEffect(MobEffectInstance effect) {
        this(List.of(effect), 1.0F);
    }

    @Override
    public boolean apply(Level level, ItemStack stack, LivingEntity entity) {
        // Unlike the game, this stub never rolls probability.
        boolean applied = false;
        for (MobEffectInstance effect : effects) {
            if (entity.addEffect(new MobEffectInstance(effect))) {
                applied = true;
            }
        }
        return applied;
    }
}
