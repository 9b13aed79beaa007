package com.garleria.item.tooltips;

import com.garleria.entities.VoidArrow;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Arrow ammunition whose shot is a VoidArrow instead of a plain arrow, both from a bow or crossbow
 * and from a dispenser.
 */
public class VoidArrowItem extends ArrowItem {
    public VoidArrowItem(Properties settings) {
        super(settings);
    }

    /**
     * The ammo and weapon stacks are handed to the VoidArrow unchanged.
     */
    @Override
    public AbstractArrow createArrow(Level level, ItemStack ammo, LivingEntity shooter, ItemStack weapon) {
        return new VoidArrow(level, shooter, ammo, weapon);
    }

    /**
     * A dispenser has no weapon stack, so none is passed on.
     */
    @Override
    public Projectile asProjectile(Level level, Position pos, ItemStack stack, Direction direction) {
        // A dispenser gives only a position, so this arrow has no shooter and no owner.
        return new VoidArrow(level, pos.x(), pos.y(), pos.z(), stack, null);
    }
}
