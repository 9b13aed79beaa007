/*
 * Builds five creative-inventory tabs for the mod's blocks, items, tools, armor, spawn eggs and
 * pets, each with an icon, a translated title and an ordered list of entries. The tabs are created
 * as static constants when the class loads, but their icons and contents are lambdas that read
 * item and block constants only when the game asks for them. The first two tabs wrap the entry
 * output in a CreativeTabLayout; the other three add to the output directly. `initialize()` must
 * be called once, during mod setup, to register the five tabs under distinct identifiers.
 */
package com.garleria.item;

import com.garleria.block.ModBlocks;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/**
 * Holds no instance state; every member is static and the class is final, so it only serves as a
 * home for the tab constants and their registration.
 */
public final class ModItemGroup {

    /**
     * Row.TOP with column 0 puts this tab first in the top row of the creative screen. The four
     * tabs below take columns 1 to 4 so that no two share a slot.
     */
    public static final CreativeModeTab CHROMA_ITEMGROUP_TOOLS = CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
            .icon(() -> new ItemStack(ModTools.CHROMATIC_PICKAXE))
            .title(Component.translatable("chroma.itemGroup_Tools"))
            .displayItems((enabledFeatures, entries) -> {
                // Each rebuild creates a fresh layout around that call's entries output, so no
                // layout state carries over from one rebuild to the next.
                CreativeTabLayout layout = new CreativeTabLayout(entries);

                // The texture path goes to the layout before any item, so whatever the layout does
                // with it comes ahead of the handbook and the blocks below.
                layout.title("chroma:textures/gui/inventory/title_chromatic.png");
                // The handbook is the first item added here, and the celestial tab adds it first
                // as well, so it leads both tabs that use a layout.
                layout.accept(ModItems.CHROMA_HANDBOOK);

                // Items show in the order they are accepted. This run lists the charred basalt
                // base block, then its stairs, slab and wall, then the chiseled, polished and
                // brick variants.
                layout.accept(ModBlocks.CHARRED_BASALT);
                layout.accept(ModBlocks.SMOOTH_CHARRED_BASALT);
                layout.accept(ModBlocks.CHARRED_BASALT_PILLAR);
                layout.accept(ModBlocks.CHARRED_BASALT_STAIRS);
                layout.accept(ModBlocks.CHARRED_BASALT_SLAB);
                layout.accept(ModBlocks.CHARRED_BASALT_WALL);
                layout.accept(ModBlocks.CHISELED_CHARRED_BASALT);
                layout.accept(ModBlocks.POLISHED_CHARRED_BASALT);
                layout.accept(ModBlocks.POLISHED_CHARRED_BASALT_STAIRS);
                layout.accept(ModBlocks.POLISHED_CHARRED_BASALT_SLAB);
                layout.accept(ModBlocks.POLISHED_CHARRED_BASALT_WALL);
                layout.accept(ModBlocks.CHARRED_BASALT_BRICKS);
                layout.accept(ModBlocks.CHARRED_BASALT_BRICK_STAIRS);
                layout.accept(ModBlocks.CHARRED_BASALT_BRICK_SLAB);
                layout.accept(ModBlocks.CHARRED_BASALT_BRICK_WALL);

                // The blank lines between groups only organize the source. The tab itself shows
                // one continuous sequence of items.
                layout.accept(ModBlocks.SLAG);

                // The four ores are grouped, with the XP fountain placed right after them.
                layout.accept(ModBlocks.CHARRED_BASALT_GOLD_ORE);
                layout.accept(ModBlocks.CHARRED_BASALT_EMERALD_ORE);
                layout.accept(ModBlocks.CHARRED_BASALT_DIAMOND_ORE);
                layout.accept(ModBlocks.CHARRED_BASALT_CHROMATIC_ORE);
                layout.accept(ModBlocks.XP_FOUNTAIN);

                // Two spawn eggs come before the charred cube. The cube is listed again in the
                // pets tab, since one item may appear in several tabs.
                layout.accept(ModPets.CHARRED_GHOST_SPAWN_EGG);
                layout.accept(ModPets.CHARRED_STALKER_SPAWN_EGG);
                layout.accept(ModPets.CHARRED_CUBE);

                // The chromatic block comes before the smithing template, ingot and nugget, and
                // those come before the armor and tool sets.
                layout.accept(ModBlocks.CHROMATIC_BLOCK);

                layout.accept(ModItems.CHROMATIC_UPGRADE_SMITHING_TEMPLATE);
                layout.accept(ModItems.CHROMATIC_INGOT);
                layout.accept(ModItems.CHROMATIC_NUGGET);

                layout.accept(ModArmor.CHROMATIC_HELMET);
                layout.accept(ModArmor.CHROMATIC_CHESTPLATE);
                layout.accept(ModArmor.CHROMATIC_LEGGINGS);
                layout.accept(ModArmor.CHROMATIC_BOOTS);
                // The elytra is listed with the armor pieces, right after the boots.
                layout.accept(ModArmor.CHROMATIC_ELYTRA);

                // The tool set runs from sword to mace. The pickaxe in the middle of it is also
                // the icon of this tab.
                layout.accept(ModTools.CHROMATIC_SWORD);
                layout.accept(ModTools.CHROMATIC_SPEAR);
                layout.accept(ModTools.CHROMATIC_PICKAXE);
                layout.accept(ModTools.CHROMATIC_AXE);
                layout.accept(ModTools.CHROMATIC_SHOVEL);
                layout.accept(ModTools.CHROMATIC_HOE);
                layout.accept(ModTools.CHROMATIC_MACE);
            }).build();

    /**
     * Column 1 sits next to the chromatic tab. As with every tab here, the title comes from a
     * translation key that the language files must define, or the raw key is shown instead.
     */
    public static final CreativeModeTab CHROMA_ITEMGROUP_TOOLS_CELESTIAL = CreativeModeTab.builder(CreativeModeTab.Row.TOP, 1)
            .icon(() -> new ItemStack(ModTools.CELESTIAL_PICKAXE))
            .title(Component.translatable("chroma.itemGroup_Tools_Celestial"))
            .displayItems((enabledFeatures, entries) -> {
                // Only the title texture and the handbook go through this layout. Everything after
                // them is passed straight to entries.
                CreativeTabLayout layout = new CreativeTabLayout(entries);

                layout.title("chroma:textures/gui/inventory/title_celestial.png");
                layout.accept(ModItems.CHROMA_HANDBOOK);

                // From here on, items are added to entries directly in source order: stone
                // families first, each base block followed by its stairs, slab and wall.
                entries.accept(ModBlocks.MARBLE);
                entries.accept(ModBlocks.PALESLATE);
                entries.accept(ModBlocks.COBBLED_PALESLATE);
                entries.accept(ModBlocks.COBBLED_PALESLATE_STAIRS);
                entries.accept(ModBlocks.COBBLED_PALESLATE_SLAB);
                entries.accept(ModBlocks.COBBLED_PALESLATE_WALL);
                entries.accept(ModBlocks.CHISELED_PALESLATE);
                entries.accept(ModBlocks.POLISHED_PALESLATE);
                entries.accept(ModBlocks.POLISHED_PALESLATE_STAIRS);
                entries.accept(ModBlocks.POLISHED_PALESLATE_SLAB);
                entries.accept(ModBlocks.POLISHED_PALESLATE_WALL);
                entries.accept(ModBlocks.PALESLATE_BRICKS);
                entries.accept(ModBlocks.PALESLATE_BRICK_STAIRS);
                entries.accept(ModBlocks.PALESLATE_BRICK_SLAB);
                entries.accept(ModBlocks.PALESLATE_BRICK_WALL);
                entries.accept(ModBlocks.PALESLATE_TILES);
                entries.accept(ModBlocks.PALESLATE_TILE_STAIRS);
                entries.accept(ModBlocks.PALESLATE_TILE_SLAB);
                entries.accept(ModBlocks.PALESLATE_TILE_WALL);

                entries.accept(ModBlocks.MEGALITHIC_STONE);
                entries.accept(ModBlocks.MEGALITHIC_STONE_STAIRS);
                entries.accept(ModBlocks.MEGALITHIC_STONE_SLAB);
                entries.accept(ModBlocks.MEGALITHIC_STONE_WALL);
                entries.accept(ModBlocks.POLISHED_MEGALITHIC_STONE);
                entries.accept(ModBlocks.POLISHED_MEGALITHIC_STONE_STAIRS);
                entries.accept(ModBlocks.POLISHED_MEGALITHIC_STONE_SLAB);
                entries.accept(ModBlocks.POLISHED_MEGALITHIC_STONE_WALL);
                entries.accept(ModBlocks.MEGALITHIC_STONE_BRICKS);
                entries.accept(ModBlocks.MEGALITHIC_STONE_BRICK_STAIRS);
                entries.accept(ModBlocks.MEGALITHIC_STONE_BRICK_SLAB);
                entries.accept(ModBlocks.MEGALITHIC_STONE_BRICK_WALL);
                // The four megalithic ores close the megalithic stone family.
                entries.accept(ModBlocks.MEGALITHIC_DIAMOND_ORE);
                entries.accept(ModBlocks.MEGALITHIC_REDSTONE_ORE);
                entries.accept(ModBlocks.MEGALITHIC_CHROMATIC_ORE);
                entries.accept(ModBlocks.MEGALITHIC_CELESTIAL_ORE);

                // The wood set follows the usual order for a full wood family: log, wood, stripped
                // log and wood, then planks and the shapes made from them, ending with leaves and
                // sapling.
                entries.accept(ModBlocks.POLYLEPIS_LOG);
                entries.accept(ModBlocks.POLYLEPIS_WOOD);
                entries.accept(ModBlocks.STRIPPED_POLYLEPIS_LOG);
                entries.accept(ModBlocks.STRIPPED_POLYLEPIS_WOOD);
                entries.accept(ModBlocks.POLYLEPIS_PLANKS);
                entries.accept(ModBlocks.POLYLEPIS_STAIRS);
                entries.accept(ModBlocks.POLYLEPIS_SLAB);
                entries.accept(ModBlocks.POLYLEPIS_FENCE);
                entries.accept(ModBlocks.POLYLEPIS_FENCE_GATE);
                entries.accept(ModBlocks.POLYLEPIS_DOOR);
                entries.accept(ModBlocks.POLYLEPIS_TRAPDOOR);
                entries.accept(ModBlocks.POLYLEPIS_PRESSURE_PLATE);
                entries.accept(ModBlocks.POLYLEPIS_BUTTON);
                entries.accept(ModBlocks.POLYLEPIS_LEAVES);
                entries.accept(ModBlocks.POLYLEPIS_SAPLING);

                entries.accept(ModBlocks.CLOUD_BLOCK);
                entries.accept(ModBlocks.LARGE_HANGING_ROOTS);

                entries.accept(ModBlocks.SUNDELION);
                entries.accept(ModBlocks.SKYFLOWERS);
                entries.accept(ModBlocks.LAVENDER);
                entries.accept(ModBlocks.GOLDEN_FLOWER);
                entries.accept(ModBlocks.SKYGRASS);

                // The plant blocks are listed here, and the food items with matching names follow
                // in the next group.
                entries.accept(ModBlocks.BRIGHTCAP_PLANT);
                entries.accept(ModBlocks.HEARTY_RADISH_PLANT);
                entries.accept(ModBlocks.HEARTY_TRUFFLE_PLANT);
                entries.accept(ModBlocks.RAZORSHROOM);

                entries.accept(ModFood.HEARTY_RADISH);
                entries.accept(ModFood.HEARTY_TRUFFLE);
                entries.accept(ModFood.RAZORSHROOM);
                entries.accept(ModFood.BRIGHTCAP);
                entries.accept(ModFood.HEARTY_STEW);
                entries.accept(ModFood.SATURATED_STEW);
                entries.accept(ModFood.SMOKED_SKYGRASS);

                entries.accept(ModBlocks.PEBBLES);
                entries.accept(ModBlocks.ORIGIN_ALTAR);

                // Each creature's spawn egg comes before its raw and cooked drops where it has
                // them. Phoenix and spirit fox are also listed in the pets tab.
                entries.accept(ModPets.HOT_FOOTED_TOAD_SPAWN_EGG);
                entries.accept(ModPets.HOT_FOOTED_TOAD);
                entries.accept(ModPets.COOKED_HOT_FOOTED_TOAD);
                entries.accept(ModPets.TROUT_SPAWN_EGG);
                entries.accept(ModPets.TROUT);
                entries.accept(ModPets.COOKED_TROUT);
                entries.accept(ModPets.FOREST_OSTRICH_SPAWN_EGG);
                entries.accept(ModPets.LIZARD_SPAWN_EGG);
                entries.accept(ModPets.MARAUDO_WOLF_SPAWN_EGG);
                entries.accept(ModPets.ISLANDER_HAWK_SPAWN_EGG);
                entries.accept(ModPets.SKY_BISON_SPAWN_EGG);
                entries.accept(ModPets.GOLDEN_SPARROW_SPAWN_EGG);
                entries.accept(ModPets.RAINBOW_PIGEON_SPAWN_EGG);
                entries.accept(ModPets.KIWI_SPAWN_EGG);
                entries.accept(ModPets.PHOENIX);
                entries.accept(ModPets.SPIRIT_FOX);
                entries.accept(ModPets.ODD_ROCK_SPAWN_EGG);
                entries.accept(ModPets.STINGER_SPAWN_EGG);

                // The celestial materials are grouped so the smithing template comes first, then
                // the lump, ingot and nugget, followed by the compass.
                entries.accept(ModItems.CELESTIAL_UPGRADE_SMITHING_TEMPLATE);
                entries.accept(ModItems.CELESTIAL_LUMP);
                entries.accept(ModItems.CELESTIAL_INGOT);
                entries.accept(ModItems.CELESTIAL_NUGGET);
                entries.accept(ModItems.CELESTIAL_COMPASS);

                entries.accept(ModArmor.CELESTIAL_HELMET);
                entries.accept(ModArmor.CELESTIAL_CHESTPLATE);
                entries.accept(ModArmor.CELESTIAL_LEGGINGS);
                entries.accept(ModArmor.CELESTIAL_BOOTS);
                entries.accept(ModArmor.CELESTIAL_ELYTRA);

                // Unlike the chromatic set, this tool run has no mace. The pickaxe doubles as the
                // tab icon.
                entries.accept(ModTools.CELESTIAL_SWORD);
                entries.accept(ModTools.CELESTIAL_SPEAR);
                entries.accept(ModTools.CELESTIAL_PICKAXE);
                entries.accept(ModTools.CELESTIAL_AXE);
                entries.accept(ModTools.CELESTIAL_SHOVEL);
                entries.accept(ModTools.CELESTIAL_HOE);

                // The lighter and the music discs close the celestial tab.
                entries.accept(ModTools.CELESTIAL_LIGHTER);
                entries.accept(ModTools.MUSIC_DISC_CELESTIAL);
                entries.accept(ModTools.MUSIC_DISC_CELESTIAL_REMIX);
                entries.accept(ModTools.MUSIC_DISC_ORIGIN);
                entries.accept(ModTools.MUSIC_DISC_HALLOWEEN);
            }).build();

    /**
     * Column 2 holds the corrupted tab. It and the two tabs after it use no layout and add no
     * title texture or handbook, so their contents start straight with the first item.
     */
    public static final CreativeModeTab CHROMA_ITEMGROUP_TOOLS_CORRUPTED = CreativeModeTab.builder(CreativeModeTab.Row.TOP, 2)
            .icon(() -> new ItemStack(ModTools.CORRUPTED_PICKAXE))
            .title(Component.translatable("chroma.itemGroup_Tools_Corrupted"))
            .displayItems((enabledFeatures, entries) -> {

                // The stone and deepslate ore pair comes first, followed by the spawn egg, the
                // materials, the armor, the tools and the discs.
                entries.accept(ModBlocks.CORRUPTED_ORE);
                entries.accept(ModBlocks.DEEPSLATE_CORRUPTED_ORE);

                entries.accept(ModPets.CORRUPTED_CPU_SPAWN_EGG);

                entries.accept(ModItems.CORRUPTED_UPGRADE_SMITHING_TEMPLATE);
                entries.accept(ModItems.CORRUPTED_INGOT);
                entries.accept(ModItems.CORRUPTED_SPLINTERS);

                // Three armor pieces are listed here, so this tab shows only those.
                entries.accept(ModArmor.CORRUPTED_HELMET);
                entries.accept(ModArmor.CORRUPTED_LEGGINGS);
                entries.accept(ModArmor.CORRUPTED_BOOTS);

                entries.accept(ModTools.CORRUPTED_SWORD);
                entries.accept(ModTools.CORRUPTED_SPEAR);
                entries.accept(ModTools.CORRUPTED_PICKAXE);
                entries.accept(ModTools.CORRUPTED_AXE);
                entries.accept(ModTools.CORRUPTED_SHOVEL);

                entries.accept(ModTools.MUSIC_DISC_CORRUPTED);
                entries.accept(ModTools.MUSIC_DISC_CORRUPTED_CPU);
            }).build();

    /**
     * Column 3 is the shiny equipment tab. Its icon is the eternal torch, which is also the
     * second-to-last entry in its list.
     */
    public static final CreativeModeTab CHROMA_ITEMGROUP_SHINY = CreativeModeTab.builder(CreativeModeTab.Row.TOP, 3)
            .icon(() -> new ItemStack(ModShinyItems.ETERNAL_TORCH))
            .title(Component.translatable("chroma.itemGroup_Shiny"))
            .displayItems((enabledFeatures, entries) -> {

                // Each group here starts with a shard item from ModItems, followed by items from
                // ModShinyItems. The third group has no shard of its own.
                entries.accept(ModItems.VERDANT_SHARD);
                entries.accept(ModShinyItems.EXPLOSION_CORE);
                entries.accept(ModShinyItems.FLIGHT_SPEED_UPGRADE);
                entries.accept(ModShinyItems.LEAP_FEATHER);
                entries.accept(ModShinyItems.WOLF_SUMMONER);
                entries.accept(ModShinyItems.LUCKY_POUCH);

                entries.accept(ModItems.CRIMSON_SHARD);
                entries.accept(ModShinyItems.WOODLAND_CARVER);
                entries.accept(ModShinyItems.GALE_SCEPTER);
                entries.accept(ModShinyItems.MAGNET);
                entries.accept(ModShinyItems.TOTOTOTEM);
                entries.accept(ModShinyItems.VOID_ARROW);
                entries.accept(ModShinyItems.HOMING_ARROW);

                entries.accept(ModShinyItems.SPIKY_STAFF);
                entries.accept(ModShinyItems.THROWER);
                entries.accept(ModShinyItems.DRILL);
                entries.accept(ModShinyItems.FIREBALL);
                entries.accept(ModShinyItems.REFLECTOR);
                entries.accept(ModShinyItems.VENEMOUS_DAGGER);

                // The shadow shard group ends the tab.
                entries.accept(ModItems.SHADOW_SHARD);
                entries.accept(ModShinyItems.ETERNAL_TORCH);
                entries.accept(ModShinyItems.DEBRIS_LAUNCHER);
                entries.accept(ModShinyItems.CLOUD_WAND);
            }).build();

    /**
     * Column 4 is the last tab in the top row. Its icon is the first spawn egg in its list.
     */
    public static final CreativeModeTab CHROMA_ITEMGROUP_PETS = CreativeModeTab.builder(CreativeModeTab.Row.TOP, 4)
            .icon(() -> new ItemStack(ModPets.ZAPPIE_SPAWN_EGG))
            .title(Component.translatable("chroma.itemGroup_Pets"))
            .displayItems((enabledFeatures, entries) -> {

                // Spawn eggs and pet items are mixed in this list. The order of the accept calls
                // alone decides where each one appears in the tab.
                entries.accept(ModPets.ZAPPIE_SPAWN_EGG);
                entries.accept(ModPets.SPARKY_SPAWN_EGG);
                entries.accept(ModPets.FLOATY_SPAWN_EGG);
                entries.accept(ModPets.EAGLE_ARTILLERY_SPAWN_EGG);

                entries.accept(ModPets.DYLAGO);
                entries.accept(ModPets.MEDOH);
                entries.accept(ModPets.HUGGY);
                entries.accept(ModPets.CRITTER_SPAWN_EGG);

                entries.accept(ModPets.SPELL_TOWER);
                entries.accept(ModPets.GUARDIAN);
                entries.accept(ModPets.REAPER);
                entries.accept(ModPets.TRAUBINA);
                // The charred cube, phoenix and spirit fox are shared with other tabs. Adding an
                // item to more than one tab places it in each of them.
                entries.accept(ModPets.CHARRED_CUBE);
                entries.accept(ModPets.DRILLIE);
                entries.accept(ModPets.PHOENIX);
                entries.accept(ModPets.SPIRIT_FOX);

                // The last group runs from the X bow to bubbles and ends the pets tab.
                entries.accept(ModPets.X_BOW);
                entries.accept(ModPets.FRACTONE);
                entries.accept(ModPets.HOT_CANDLE);
                entries.accept(ModPets.TRI_STAFF);
                entries.accept(ModPets.INKLING);
                entries.accept(ModPets.HOLLOW);
                entries.accept(ModPets.BUBBLES);
            }).build();

    /**
     * Registers the five tab constants in the game's creative tab registry. Call it once during
     * mod initialization, before the registries are frozen; a second call would try to register
     * the same identifiers again.
     */
    public static void initialize() {
        // All five identifiers share the path "group" and differ only in namespace, so each
        // namespace must stay unique. Here each one carries a two-digit prefix from 01 to 05 that
        // matches the tab's column.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, Identifier.fromNamespaceAndPath("01chroma_tools", "group"), CHROMA_ITEMGROUP_TOOLS);
        // Registered second, in the same order as the column numbers given to the builders.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, Identifier.fromNamespaceAndPath("02chroma_tools_celestial", "group"), CHROMA_ITEMGROUP_TOOLS_CELESTIAL);
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, Identifier.fromNamespaceAndPath("03chroma_tools_corrupted", "group"), CHROMA_ITEMGROUP_TOOLS_CORRUPTED);
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, Identifier.fromNamespaceAndPath("04chroma_shiny_equipment", "group"), CHROMA_ITEMGROUP_SHINY);
        // Registered last; this pets tab is the fifth and final one.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, Identifier.fromNamespaceAndPath("05chroma_pets", "group"), CHROMA_ITEMGROUP_PETS);
    }

}
