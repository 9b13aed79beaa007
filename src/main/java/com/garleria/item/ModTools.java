/*
 * Creates and registers the mod's tools, weapons, music discs and one plain event item in the
 * game's item registry, all under the "chroma" namespace. Every item is a static final field whose
 * initializer calls register, so the registrations run once, in declaration order, when the class
 * is first initialized. register turns a name into a registry key and puts that key on the
 * properties. It then lets a factory lambda build the item from those properties and records the
 * result. Tool factories pass a ModToolMaterials material and per-item numbers to item classes
 * from the tooltips package, while disc factories build plain items bound to a jukebox song key.
 */
package com.garleria.item;

import com.garleria.item.tooltips.CelestialAxe;
import com.garleria.item.tooltips.CelestialHoe;
import com.garleria.item.tooltips.CelestialLighter;
import com.garleria.item.tooltips.CelestialPickaxeV2;
import com.garleria.item.tooltips.CelestialShovel;
import com.garleria.item.tooltips.CelestialSword;
import com.garleria.item.tooltips.ChromaSpear;
import com.garleria.item.tooltips.ChromaticAxe;
import com.garleria.item.tooltips.ChromaticHoe;
import com.garleria.item.tooltips.ChromaticMace;
import com.garleria.item.tooltips.ChromaticPickaxe;
import com.garleria.item.tooltips.ChromaticShovel;
import com.garleria.item.tooltips.ChromaticSpear;
import com.garleria.item.tooltips.ChromaticSword;
import com.garleria.item.tooltips.CorruptedAxe;
import com.garleria.item.tooltips.CorruptedPickaxe;
import com.garleria.item.tooltips.CorruptedShovel;
import com.garleria.item.tooltips.CorruptedSword;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.Rarity;

public class ModTools {
    /**
     * Builds the key from the fixed namespace and the given name, so name must be a valid, unique
     * path; for example "chromatic_sword" becomes chroma:chromatic_sword. The id is stored on the
     * properties before the factory runs, so the constructed item already carries it. A factory
     * may keep changing those properties, as the disc factories do, because it receives the same
     * properties object that now holds the id.
     */
    public static Item register(String name, java.util.function.Function<net.minecraft.world.item.Item.Properties, net.minecraft.world.item.Item> itemFactory, net.minecraft.world.item.Item.Properties settings) {
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("chroma", name));
        // Create the item instance
        Item item = itemFactory.apply(settings.setId(itemKey));
        // Register the item.
        Registry.register(BuiltInRegistries.ITEM, itemKey, item);

        // The instance returned is the one stored in the registry, so each field here is identical
        // to what a registry lookup of its key yields.
        return item;
    }


    /**
     * Of all the tools, only this sword sets stacksTo(1) on its properties; fireResistant lets the
     * dropped item survive fire and lava.
     */
    public static final Item CHROMATIC_SWORD = register(

        "chromatic_sword",

    settings ->
                 new ChromaticSword(ModToolMaterials.CHROMATIC, 6.5F, -2.4F, settings),
                new Item.Properties().fireResistant().stacksTo(1)
    );
    /**
     * The chromatic pickaxe, axe and shovel are fire resistant, while the chromatic mace and hoe
     * below use default properties.
     */
    public static final Item CHROMATIC_PICKAXE = register(

            "chromatic_pickaxe",

            settings ->
                    new ChromaticPickaxe(ModToolMaterials.CHROMATIC, 4.5F, -2.8F, settings),
                    new Item.Properties().fireResistant()
                    );

    public static final Item CHROMATIC_AXE=register(
            "chromatic_axe",
            settings ->
                    new ChromaticAxe(ModToolMaterials.CHROMATIC, 8.5F, -2.9F, settings),
                    new Item.Properties().fireResistant()
    );
    public static final Item CHROMATIC_SHOVEL=register(
            "chromatic_shovel",
            settings ->
                    new ChromaticShovel(ModToolMaterials.CHROMATIC, 5.0F, -3.0F, settings),
                    new Item.Properties().fireResistant()

    );
    /**
     * Built with default properties, so unlike the sword, pickaxe, axe and shovel of the same
     * material it is not fire resistant.
     */
    public static final Item CHROMATIC_MACE = register(
            "chromatic_mace",
            settings ->
                    new ChromaticMace(ModToolMaterials.CHROMATIC, 6.5F, -3.3F, settings),
                    new Item.Properties()
    );

    public static final Item CHROMATIC_HOE = register(
            "chromatic_hoe",
            settings ->
                    new ChromaticHoe(ModToolMaterials.CHROMATIC,-0.5F,0.0F, settings),
                    new Item.Properties()
    );
    // CELESTIAL STUFF
        public static final Item CELESTIAL_SWORD = register(

        "celestial_sword",

    settings ->
                 new CelestialSword(ModToolMaterials.CELESTIAL, 7.0F, -2.4F, settings),
                new Item.Properties().fireResistant()
    );
    public static final Item CELESTIAL_PICKAXE = register(

            "celestial_pickaxe",

            settings ->
                    new CelestialPickaxeV2(ModToolMaterials.CELESTIAL, 5.0F, -2.8F, settings),

                    new Item.Properties().fireResistant()
                    );

    public static final Item CELESTIAL_AXE=register(
            "celestial_axe",
            settings ->
                    new CelestialAxe(ModToolMaterials.CELESTIAL, 9.0F, -2.9F, settings),

                    new Item.Properties().fireResistant());

    public static final Item CELESTIAL_SHOVEL=register(
            "celestial_shovel",
            settings ->
                    new CelestialShovel(ModToolMaterials.CELESTIAL, 5.5F, -3.0F, settings),

                    new Item.Properties().fireResistant());

    public static final Item CELESTIAL_HOE = register(
            "celestial_hoe",
            settings ->
                    new CelestialHoe(ModToolMaterials.CELESTIAL,3.0F,-3.0F, settings),

                    new Item.Properties().fireResistant());
    /**
     * The lighter takes no material or numbers; its durability and enchantability come only from
     * these properties, and in the game setting durability also limits the stack to one item.
     */
    public static final Item CELESTIAL_LIGHTER = register(
            "celestial_lighter",
            settings -> new CelestialLighter(settings),
            new Item.Properties()
                    .fireResistant()
                    .durability(1465)
                    .enchantable(29)
    );

    /**
     * The body is empty: a call to it forces this class to initialize, which runs every static
     * initializer here, including the fields declared after this method, and so registers all the
     * items.
     */
    public static void registerModItems() {
    }

    /**
     * Each disc builds its properties inside the factory instead of in the third argument: one per
     * stack, rare rarity, fire resistant, and playable in a jukebox with the song under the given
     * key.
     */
    public static final Item MUSIC_DISC_CELESTIAL = register("music_disc_celestial", settings -> {
        // Only a key into the jukebox song registry is created here; the song itself is found by
        // this key and is not defined in this class.
        var songKey = ResourceKey.create(
                Registries.JUKEBOX_SONG,
                Identifier.fromNamespaceAndPath("chroma", "celestial")
        );
        return new Item(settings.stacksTo(1).rarity(Rarity.RARE).fireResistant().jukeboxPlayable(songKey));
    }, new net.minecraft.world.item.Item.Properties());

    /**
     * Same disc setup with another song key; the item name and the song path differ,
     * music_disc_celestial_remix against celestial_remix, so renaming one leaves the other
     * unchanged.
     */
    public static final Item MUSIC_DISC_CELESTIAL_REMIX = register("music_disc_celestial_remix", settings -> {
        var songKey = ResourceKey.create(
                Registries.JUKEBOX_SONG,
                Identifier.fromNamespaceAndPath("chroma", "celestial_remix")
        );
        return new Item(settings.stacksTo(1).rarity(Rarity.RARE).fireResistant().jukeboxPlayable(songKey));
    }, new net.minecraft.world.item.Item.Properties());
    public static final Item MUSIC_DISC_ORIGIN = register("music_disc_origin", settings -> {
        var songKey = ResourceKey.create(
                Registries.JUKEBOX_SONG,
                Identifier.fromNamespaceAndPath("chroma", "origin")
        );
        return new Item(settings.stacksTo(1).rarity(Rarity.RARE).fireResistant().jukeboxPlayable(songKey));
    }, new net.minecraft.world.item.Item.Properties());

    public static final Item MUSIC_DISC_HALLOWEEN = register("music_disc_halloween", settings -> {
        var songKey = ResourceKey.create(
                Registries.JUKEBOX_SONG,
                Identifier.fromNamespaceAndPath("chroma", "halloween")
        );
        return new Item(settings.stacksTo(1).rarity(Rarity.RARE).fireResistant().jukeboxPlayable(songKey));
    }, new net.minecraft.world.item.Item.Properties());
    /**
     * A plain Item with no custom class, set apart only by the EPIC rarity on its properties.
     */
    public static final Item HALLOWEEN_EVENT = register(
            "halloween_event",
            settings -> new Item(settings),
            new net.minecraft.world.item.Item.Properties().rarity(Rarity.EPIC)
    );
    /**
     * No corrupted hoe is registered here; the corrupted pickaxe, sword, axe and shovel all share
     * ModToolMaterials.CORRUPTED and are fire resistant.
     */
    public static final Item CORRUPTED_PICKAXE = register(
            "corrupted_pickaxe",
            settings -> new CorruptedPickaxe(ModToolMaterials.CORRUPTED, 5.5F, -2.8F, settings),
            new net.minecraft.world.item.Item.Properties().fireResistant()
    );

    public static final Item CORRUPTED_SWORD = register(
            "corrupted_sword",
            settings -> new CorruptedSword(ModToolMaterials.CORRUPTED, 7.5F, -2.4F, settings),
            new net.minecraft.world.item.Item.Properties().fireResistant()
    );

    public static final Item CORRUPTED_AXE = register(
            "corrupted_axe",
            settings -> new CorruptedAxe(ModToolMaterials.CORRUPTED, 9.5F, -2.9F, settings),
            new net.minecraft.world.item.Item.Properties().fireResistant()
    );

    public static final Item CORRUPTED_SHOVEL = register(
            "corrupted_shovel",
            settings -> new CorruptedShovel(ModToolMaterials.CORRUPTED, 6.0F, -3.0F, settings),
            new net.minecraft.world.item.Item.Properties().fireResistant()
    );

    /**
     * The chromatic spear uses the ChromaticSpear class and its own Tuning record, whereas the
     * celestial and corrupted spears below both use ChromaSpear; the three Tuning values are
     * passed unchanged to the spear class, which interprets them.
     */
    public static final Item CHROMATIC_SPEAR = register(
            "chromatic_spear",
            settings -> new ChromaticSpear(
                    ModToolMaterials.CHROMATIC,
                    settings,
                    new ChromaticSpear.Tuning(0.0, -0.23, 2012)
            ),
            new net.minecraft.world.item.Item.Properties().fireResistant()
    );

    /**
     * Shares the ChromaSpear class with the corrupted spear, and only the material and the first
     * and last Tuning values differ; the middle value is -0.23 for all three spears.
     */
    public static final Item CELESTIAL_SPEAR = register(
            "celestial_spear",
            settings -> new ChromaSpear(
                    ModToolMaterials.CELESTIAL,
                    settings,
                    new ChromaSpear.Tuning(0.5, -0.23, 2239)
            ),
            new net.minecraft.world.item.Item.Properties().fireResistant()
    );

    public static final Item CORRUPTED_SPEAR = register(
            "corrupted_spear",
            settings -> new ChromaSpear(
                    ModToolMaterials.CORRUPTED,
                    settings,
                    new ChromaSpear.Tuning(1.0, -0.23, 2393)
            ),
            new net.minecraft.world.item.Item.Properties().fireResistant()
    );
    /**
     * Same disc pattern, bound to chroma:corrupted; the next disc differs only in name and song
     * key.
     */
    public static final Item MUSIC_DISC_CORRUPTED = register("music_disc_corrupted", settings -> {
        var songKey = ResourceKey.create(
                Registries.JUKEBOX_SONG,
                Identifier.fromNamespaceAndPath("chroma", "corrupted")
        );
        return new Item(settings.stacksTo(1).rarity(Rarity.RARE).fireResistant().jukeboxPlayable(songKey));
    }, new net.minecraft.world.item.Item.Properties());

    public static final Item MUSIC_DISC_CORRUPTED_CPU = register("music_disc_corrupted_cpu", settings -> {
        var songKey = ResourceKey.create(
                Registries.JUKEBOX_SONG,
                Identifier.fromNamespaceAndPath("chroma", "corrupted_cpu")
        );
        return new Item(settings.stacksTo(1).rarity(Rarity.RARE).fireResistant().jukeboxPlayable(songKey));
    }, new net.minecraft.world.item.Item.Properties());

}
