/*
 * Registers this mod's special tools and one-off items in the game's item registry under the
 * "chroma" namespace. Each field goes through register, which keys the properties, builds the item
 * with its factory and stores it. The fields run top to bottom when the class is first
 * initialized, which the empty registerModItems triggers. Every entry is rare; most set either a
 * durability, which makes the item damageable and limits it to one per stack, or an explicit stack
 * limit, and many add enchantability 15.
 */
package com.garleria.item;

import com.garleria.item.tooltips.BoomerangItem;
import com.garleria.item.tooltips.CactusWeapon;
import com.garleria.item.tooltips.CloudWandItem;
import com.garleria.item.tooltips.DebrisLauncherItem;
import com.garleria.item.tooltips.DrillItem;
import com.garleria.item.tooltips.EternalTorch;
import com.garleria.item.tooltips.Explosion;
import com.garleria.item.tooltips.FireballItem;
import com.garleria.item.tooltips.HomingArrowItem;
import com.garleria.item.tooltips.JumpFeatherItem;
import com.garleria.item.tooltips.MagnetItem;
import com.garleria.item.tooltips.RandomItem;
import com.garleria.item.tooltips.RechargeableTotemItem;
import com.garleria.item.tooltips.ReflectorItem;
import com.garleria.item.tooltips.SpeedItem;
import com.garleria.item.tooltips.StraightProjectileItem;
import com.garleria.item.tooltips.StraightProjectileItemV2;
import com.garleria.item.tooltips.ThrowerItem;
import com.garleria.item.tooltips.VenemousDaggerItem;
import com.garleria.item.tooltips.VoidArrowItem;
import com.garleria.item.tooltips.WolfSummonerItem;
import com.garleria.item.tooltips.WoodlandCarver;
import com.garleria.item.tooltips.WoodlandCarverLegacy;
import com.garleria.item.tooltips.WoodlandCarverV2;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;

public class ModShinyItems {

    // Helper method to register items
    public static Item register(String name, java.util.function.Function<Item.Properties, Item> itemFactory, Item.Properties settings) {
        // Same chroma namespace as ModPets, so ids have to stay unique across both classes.
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("chroma", name));
        // The id is set before the factory runs because the Item constructor reads it from the
        // properties.
        Item item = itemFactory.apply(settings.setId(itemKey));
        // Registered under the same key that was put on the properties.
        Registry.register(BuiltInRegistries.ITEM, itemKey, item);
        // The returned instance is the one stored in the registry.
        return item;
    }

    // Legacy Woodland Carver
    public static final Item WOODLAND_CARVER_LEGACY = register("woodland_carver_legacy",
        settings -> new WoodlandCarverLegacy(settings),
        new Item.Properties().rarity(Rarity.RARE).durability(50));

    // Woodland Carver Relic
    public static final Item WOODLAND_CARVER_RELIC = register("woodland_carver_relic",
        settings -> new WoodlandCarver(settings),
        new Item.Properties().rarity(Rarity.RARE).durability(30000));

    // Wind Chime - Straight Projectile
    public static final Item WIND_CHIME = register("wind_chime",
        settings -> new StraightProjectileItem(settings),
        new Item.Properties().rarity(Rarity.RARE)
        .durability(150).repairable(Items.DIAMOND));

    // Explosion Core
    public static final Item EXPLOSION_CORE = register("explosion_core",
        settings -> new Explosion(settings),
        new Item.Properties().rarity(Rarity.RARE).stacksTo(4));

    // Flight Speed Upgrade - Stackable
    public static final Item FLIGHT_SPEED_UPGRADE = register("flight_speed_upgrade",
        settings -> new SpeedItem(settings),
        new Item.Properties().rarity(Rarity.RARE).stacksTo(16));

    /**
     * The current carver uses WoodlandCarverV2 with 400 durability; the legacy and relic fields
     * above use other carver classes with 50 and 30000.
     */
    public static final Item WOODLAND_CARVER = register("woodland_carver",
        settings -> new WoodlandCarverV2(settings),
        new Item.Properties().rarity(Rarity.RARE).durability(400).enchantable(15));

    // Inferno - Item form of the Eternal Torch
    public static final Item INFERNO = register("inferno",
        settings -> new EternalTorch(settings),
        new Item.Properties().rarity(Rarity.RARE).durability(1000));

    /**
     * Shares the EternalTorch class and 1000 durability with INFERNO but, unlike it, is
     * enchantable.
     */
    public static final Item ETERNAL_TORCH = register("eternal_torch",
        settings -> new EternalTorch(settings),
        new Item.Properties().rarity(Rarity.RARE).durability(1000).enchantable(15));

    /**
     * Uses StraightProjectileItemV2, while the wind chime uses the first version with 150
     * durability and diamond repair.
     */
    public static final Item GALE_SCEPTER = register("gale_scepter",
        settings -> new StraightProjectileItemV2(settings),
        new Item.Properties().rarity(Rarity.RARE)
        .durability(600).enchantable(15));

    public static final Item LEAP_FEATHER = register("leap_feather",
        settings -> new JumpFeatherItem(settings),
        new Item.Properties().rarity(Rarity.RARE)
        .durability(256).enchantable(15));

    /**
     * Registered as soulcaller_bone, so the registry id differs from the field name; lookups by id
     * and resource files use that string.
     */
    public static final Item WOLF_SUMMONER = register("soulcaller_bone",
        settings -> new WolfSummonerItem(settings),
        new Item.Properties().rarity(Rarity.RARE)
        .durability(600).enchantable(15));

    /**
     * The id magnet_module likewise differs from the field name.
     */
    public static final Item MAGNET = register("magnet_module",
        settings -> new MagnetItem(settings),
        new Item.Properties().rarity(Rarity.RARE)
        .durability(300).enchantable(15));

    public static final Item LUCKY_POUCH = register("lucky_pouch",
        settings -> new RandomItem(settings),
        new Item.Properties().rarity(Rarity.RARE).durability(180));

    /**
     * The id totototem is used exactly as written.
     */
    public static final Item TOTOTOTEM = register("totototem",
        settings -> new RechargeableTotemItem(settings),
        new Item.Properties().rarity(Rarity.RARE).durability(900));

    /**
     * Sets neither a durability nor a stack limit, so the default stack size applies.
     */
    public static final Item VOID_ARROW = register("void_arrow",
        settings -> new VoidArrowItem(settings),
        new Item.Properties().rarity(Rarity.RARE));

    /**
     * 256 durability without enchantability, unlike the staffs that follow.
     */
    public static final Item HOMING_ARROW = register("homing_arrow",
        settings -> new HomingArrowItem(settings),
        new Item.Properties().rarity(Rarity.RARE)
            .durability(256));

    // Spiky Cactus Staff
    public static final Item SPIKY_STAFF = register("spiky_staff",
        settings -> new CactusWeapon(settings),
        new Item.Properties().rarity(Rarity.RARE)
            .durability(333)
            .enchantable(15));

    public static final Item BOOMERANG = register("boomerang",
        settings -> new BoomerangItem(settings),
        new Item.Properties().rarity(Rarity.RARE)
            .durability(420)
            .enchantable(15));

    public static final Item THROWER = register("thrower",
        settings -> new ThrowerItem(settings),
        new Item.Properties().rarity(Rarity.RARE)
            .durability(360)
            .enchantable(15));

    public static final Item DEBRIS_LAUNCHER = register("debris_launcher",
        settings -> new DebrisLauncherItem(settings),
        new Item.Properties().rarity(Rarity.RARE)
            .durability(420)
            .enchantable(15));

    public static final Item FIREBALL = register("fireball",
        settings -> new FireballItem(settings),
        new Item.Properties().rarity(Rarity.RARE)
            .durability(520)
            .enchantable(15));

    public static final Item REFLECTOR = register("reflector",
        settings -> new ReflectorItem(settings),
        new Item.Properties().rarity(Rarity.RARE)
            .durability(480)
            .enchantable(15));

    public static final Item VENEMOUS_DAGGER = register("venemous_dagger",
        settings -> new VenemousDaggerItem(settings),
        new Item.Properties().rarity(Rarity.RARE)
            .durability(480)
            .enchantable(15));

    public static final Item CLOUD_WAND = register("cloud_wand",
        settings -> new CloudWandItem(settings),
        new Item.Properties().rarity(Rarity.RARE)
            .durability(720)
            .enchantable(15));

    public static final Item DRILL = register("drill",
        settings -> new DrillItem(settings),
        new Item.Properties().rarity(Rarity.RARE)
            .durability(520)
            .enchantable(15));

    /**
     * Empty on purpose: calling it only forces class initialization, which registers every item
     * above once.
     */
    public static void registerModItems() {
        // This method just ensures the class is loaded and fields are initialized
    }
}
