// Stand-in for the host: a thrown projectile that shows an item.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends ThrowableProjectile {
    private ItemStack item;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, double x, double y, double z,
            Level level, ItemStack item) {
        this(type, level);
        setPos(x, y, z);
        setItem(item);
    }

    protected abstract Item getDefaultItem();

    public void setItem(ItemStack item) {
        this.item = item.copyWithCount(1);
    }

    public ItemStack getItem() {
        // Until setItem, each call builds a new default stack; the game stores one in entity data.
        return item != null ? item : new ItemStack(getDefaultItem());
    }
}
