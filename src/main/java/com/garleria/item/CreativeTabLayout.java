/*
 * Wraps a creative tab output and counts its entries so that title banners can begin on a fresh
 * row. Items pass straight through accept. title pads the current row with filler marker stacks,
 * then adds two full rows of markers numbered by cell, each holding the banner texture in its
 * custom data. readMarker lets other code recover the texture and cell from a stack.
 */
package com.garleria.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;

public final class CreativeTabLayout {
   public static final int COLUMNS = 9;
   public static final int TITLE_ROWS = 2;
   public static final int TITLE_CELLS = COLUMNS * TITLE_ROWS;

   private static final String MARKER_KEY = "chroma_creative_title";
   private static final String TEXTURE_KEY = "texture";
   private static final String CELL_KEY = "cell";
   private static final String UNIQUE_KEY = "unique";

   private final CreativeModeTab.Output output;
   /**
    * Counts every stack sent to the output, markers included, so the modulo in title matches the
    * real grid position.
    */
   private int entryCount;
   /**
    * Stored in each marker so that no two marker stacks, fillers included, carry equal data.
    */
   private int nextUniqueId;

   public CreativeTabLayout(CreativeModeTab.Output output) {
      this.output = output;
   }

   public void accept(ItemLike item) {
      this.output.accept(item);
      this.entryCount++;
   }

   public void accept(ItemStack stack) {
      this.output.accept(stack);
      this.entryCount++;
   }

   public void title(String texture) {
      this.title(Identifier.parse(texture));
   }

   public void title(Identifier texture) {
      // With 12 entries, six fillers with cell -1 raise the count to 18. Title cells 0 to 17 then
      // fill two rows. With 0 or 9 entries no fillers are added.
      while (this.entryCount % COLUMNS != 0) {
         this.addMarker(texture, -1);
      }

      for (int cell = 0; cell < TITLE_CELLS; cell++) {
         this.addMarker(texture, cell);
      }
   }

   private void addMarker(Identifier texture, int cell) {
      ItemStack marker = new ItemStack(ModItems.CREATIVE_TAB_LAYOUT_MARKER);
      CompoundTag data = new CompoundTag();
      data.putBoolean(MARKER_KEY, true);
      data.putString(TEXTURE_KEY, texture.toString());
      data.putInt(CELL_KEY, cell);
      data.putInt(UNIQUE_KEY, this.nextUniqueId++);
      marker.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
      // PARENT_TAB_ONLY keeps the layout markers out of the search tab.
      this.output.accept(marker, CreativeModeTab.TabVisibility.PARENT_TAB_ONLY);
      this.entryCount++;
   }

   public static boolean isMarker(ItemStack stack) {
      return stack.getItem() == ModItems.CREATIVE_TAB_LAYOUT_MARKER;
   }

   public static TitleMarker readMarker(ItemStack stack) {
      if (!isMarker(stack)) {
         // Returns null for a non-marker item, missing custom data, a missing flag or a texture
         // that does not parse. A missing cell reads as -1, the same value fillers use.
         return null;
      }

      CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
      if (customData == null) {
         return null;
      }

      CompoundTag data = customData.copyTag();
      if (!data.getBooleanOr(MARKER_KEY, false)) {
         return null;
      }

      Identifier texture = Identifier.tryParse(data.getStringOr(TEXTURE_KEY, ""));
      if (texture == null) {
         return null;
      }

      return new TitleMarker(texture, data.getIntOr(CELL_KEY, -1));
   }

   public record TitleMarker(Identifier texture, int cell) {
   }
}
