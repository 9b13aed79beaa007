// Stand-in for the host: more built-in entity types.
package net.minecraft.world.entity;

public final class EntityTypes {
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = EntityType.ITEM_DISPLAY;

    private EntityTypes() {
    }
}
