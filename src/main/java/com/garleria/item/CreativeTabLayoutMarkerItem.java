package com.garleria.item;

import net.minecraft.world.item.Item;

/**
 * Filler item that CreativeTabLayout puts into title-banner cells. It has no behaviour: its only
 * job is to be a distinct item, so the creative screen mixins can recognise a marker stack and
 * draw its banner instead of an item.
 */
public final class CreativeTabLayoutMarkerItem extends Item {
   /**
    * Keep a single registered instance, since the mixins tell marker stacks apart by this item.
    */
   public CreativeTabLayoutMarkerItem(Item.Properties settings) {
      super(settings);
   }
}
