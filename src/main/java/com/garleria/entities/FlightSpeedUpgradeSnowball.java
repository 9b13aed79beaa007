/*
 * A thrown snowball that, on hitting a living entity, sets its flying-speed base value to
 * MULTIPLIER times the default for its type. Nothing changes if the type has no registered default
 * attributes or the entity has no flying-speed attribute. The new value comes from the type's
 * default rather than the current value, so repeated hits do not stack.
 */
package com.garleria.entities;

import com.garleria.item.ModShinyItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class FlightSpeedUpgradeSnowball extends Snowball {

    private static final double MULTIPLIER = 1.6;

    public FlightSpeedUpgradeSnowball(EntityType<? extends Snowball> type, Level world) {
        super(type, world);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        // The normal snowball hit runs first, and the upgrade is applied afterwards.
        super.onHitEntity(hit);
        if (hit.getEntity() instanceof LivingEntity living) {
            @SuppressWarnings("unchecked")
            EntityType<? extends LivingEntity> livingType = (EntityType<? extends LivingEntity>) living.getType();
            // Types without registered defaults return null here and are left unchanged.
            AttributeSupplier defaults = DefaultAttributes.getSupplier(livingType);
            if (defaults == null) return;
            AttributeInstance inst = living.getAttribute(Attributes.FLYING_SPEED);
            if (inst == null) return;
            double speciesBase;
            try {
                speciesBase = defaults.getBaseValue(Attributes.FLYING_SPEED);
            } catch (Throwable t) {
                // Fall back to the supplier's computed value for that attribute
                speciesBase = defaults.getValue(Attributes.FLYING_SPEED);
            }
            // For a default of 0.4, the base becomes 0.64. A second hit sets it to 0.64 again.
            inst.setBaseValue(speciesBase * MULTIPLIER);
        }
    }

    @Override
    protected Item getDefaultItem() {
        return ModShinyItems.FLIGHT_SPEED_UPGRADE;
    }
}
