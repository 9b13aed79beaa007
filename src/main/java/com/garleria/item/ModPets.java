/*
 * Creates this mod's pet items, mob spawn eggs and effect-granting foods, and puts them in the
 * game's item registry under the "chroma" namespace. Each public field is filled by register,
 * which keys the properties, lets a factory build the item and stores it in
 * BuiltInRegistries.ITEM. The field initializers run top to bottom the first time the class is
 * initialized, which calling the empty registerModItems forces, and that has to happen while the
 * item registry still accepts new entries. Pet items stack to 1 and, except the tri staff, get an
 * entity type from ModEntities; plain spawn eggs instead carry their type in an ENTITY_DATA
 * component and stack to 64.
 */
package com.garleria.item;

import com.garleria.entities.ModEntities;
import com.garleria.item.tooltips.BubblesItem;
import com.garleria.item.tooltips.CharredCubeItem;
import com.garleria.item.tooltips.DrillieItem;
import com.garleria.item.tooltips.DylagoItem;
import com.garleria.item.tooltips.EagleArtilleryItem;
import com.garleria.item.tooltips.FloatyItem;
import com.garleria.item.tooltips.FractoneItem;
import com.garleria.item.tooltips.GuardianItem;
import com.garleria.item.tooltips.HollowItem;
import com.garleria.item.tooltips.HotCandleItem;
import com.garleria.item.tooltips.HuggyItem;
import com.garleria.item.tooltips.InklingItem;
import com.garleria.item.tooltips.MedohItem;
import com.garleria.item.tooltips.PhoenixItem;
import com.garleria.item.tooltips.ReaperItem;
import com.garleria.item.tooltips.SparkyItem;
import com.garleria.item.tooltips.SpeedFoodItem;
import com.garleria.item.tooltips.SpellTowerItem;
import com.garleria.item.tooltips.SpiritFoxItem;
import com.garleria.item.tooltips.TraubinaItem;
import com.garleria.item.tooltips.TriStaffItem;
import com.garleria.item.tooltips.XBowItem;
import com.garleria.item.tooltips.ZappieItem;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;

public class ModPets {

    // Helper method to register pet/mob spawn eggs and items
    public static Item register(String name, java.util.function.Function<Item.Properties, Item> itemFactory, Item.Properties settings) {
        // The id is chroma:name, the same namespace ModShinyItems uses, so a name reused in either
        // class clashes with the entry already registered.
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("chroma", name));
        // setId has to run before the factory, because the Item constructor reads the id from the
        // properties it is given; the factory gets the keyed properties and may still add settings
        // to them, as the spawn eggs do.
        Item item = itemFactory.apply(settings.setId(itemKey));
        // The key built above is registered, not a new one, so the registry entry and the
        // properties' id always match.
        Registry.register(BuiltInRegistries.ITEM, itemKey, item);
        // The same instance is returned, so the static field and the registry hold one shared
        // object.
        return item;
    }

    // Pet Spawn Eggs
    public static final Item SPARKY_SPAWN_EGG = register("sparky", settings ->
            new SparkyItem(ModEntities.SPARKY, settings), new Item.Properties().stacksTo(1));

    /**
     * Like the other pet items, the item's own class is given the matching ModEntities type and
     * the properties; reading a ModEntities field triggers that class's initialization if it has
     * not already run.
     */
    public static final Item ZAPPIE_SPAWN_EGG = register("zappie", settings ->
            new ZappieItem(ModEntities.ZAPPIE, settings), new Item.Properties().stacksTo(1));

    public static final Item FLOATY_SPAWN_EGG = register("floaty", settings ->
            new FloatyItem(ModEntities.FLOATY, settings), new Item.Properties().stacksTo(1));

    public static final Item EAGLE_ARTILLERY_SPAWN_EGG = register("eagle_artillery", settings ->
            new EagleArtilleryItem(ModEntities.EAGLE_ARTILLERY, settings), new Item.Properties().stacksTo(1));

    public static final Item SPELL_TOWER = register("spell_tower", settings ->
            new SpellTowerItem(ModEntities.SPELL_TOWER, settings), new Item.Properties().stacksTo(1));

    public static final Item GUARDIAN = register("guardian", settings ->
            new GuardianItem(ModEntities.GUARDIAN, settings), new Item.Properties().stacksTo(1));

    public static final Item REAPER = register("reaper", settings ->
            new ReaperItem(ModEntities.REAPER, settings), new Item.Properties().stacksTo(1));

    public static final Item DYLAGO = register("dylago", settings ->
            new DylagoItem(ModEntities.DYLAGO, settings), new Item.Properties().stacksTo(1));

    public static final Item MEDOH = register("medoh", settings ->
            new MedohItem(ModEntities.MEDOH_ENTITY, settings), new Item.Properties().stacksTo(1));

    public static final Item TRAUBINA = register("traubina", settings ->
            new TraubinaItem(ModEntities.TRAUBINA, settings), new Item.Properties().stacksTo(1));

    /**
     * Pairs the CorruptedCPU entity type with an empty CompoundTag, so the egg carries only the
     * type and no extra saved data; being a static method, it can be called from a field
     * initializer wherever it sits in the file.
     */
    private static net.minecraft.world.item.component.TypedEntityData<EntityType<?>> createCorruptedCPUEntityData() {
        return net.minecraft.world.item.component.TypedEntityData.of(ModEntities.CorruptedCPU, new net.minecraft.nbt.CompoundTag());
    }

    /**
     * The vanilla SpawnEggItem takes no entity-type argument here, so the type travels in the
     * ENTITY_DATA component; stacksTo(64) and the component are added inside the factory to the
     * already keyed properties, so the bare new Item.Properties() argument only supplies the
     * starting object.
     */
    public static final Item CORRUPTED_CPU_SPAWN_EGG = register("corrupted_cpu_spawn_egg", settings ->
            new net.minecraft.world.item.SpawnEggItem(settings.stacksTo(64)
                    .component(net.minecraft.core.component.DataComponents.ENTITY_DATA, createCorruptedCPUEntityData())), new Item.Properties());

    /**
     * Another single-stack pet item tied to its ModEntities type.
     */
    public static final Item HUGGY = register("huggy", settings ->
            new HuggyItem(ModEntities.HUGGY, settings), new Item.Properties().stacksTo(1));

    /**
     * Same empty-tag pairing as the CorruptedCPU helper, for CRITTER.
     */
    private static net.minecraft.world.item.component.TypedEntityData<EntityType<?>> createCritterEntityData() {
        return net.minecraft.world.item.component.TypedEntityData.of(ModEntities.CRITTER, new net.minecraft.nbt.CompoundTag());
    }

    /**
     * Built the same way as the CorruptedCPU egg, stacking to 64.
     */
    public static final Item CRITTER_SPAWN_EGG = register("critter_spawn_egg", settings ->
            new net.minecraft.world.item.SpawnEggItem(settings.stacksTo(64)
                    .component(net.minecraft.core.component.DataComponents.ENTITY_DATA, createCritterEntityData())), new Item.Properties());

    private static net.minecraft.world.item.component.TypedEntityData<EntityType<?>> createCharredGhostEntityData() {
        return net.minecraft.world.item.component.TypedEntityData.of(ModEntities.CHARRED_GHOST, new net.minecraft.nbt.CompoundTag());
    }

    /**
     * Same egg pattern, using the charred ghost helper above.
     */
    public static final Item CHARRED_GHOST_SPAWN_EGG = register("charred_ghost_spawn_egg", settings ->
            new net.minecraft.world.item.SpawnEggItem(settings.stacksTo(64)
                    .component(net.minecraft.core.component.DataComponents.ENTITY_DATA, createCharredGhostEntityData())), new Item.Properties());

    private static net.minecraft.world.item.component.TypedEntityData<EntityType<?>> createCharredStalkerEntityData() {
        return net.minecraft.world.item.component.TypedEntityData.of(ModEntities.CHARRED_STALKER, new net.minecraft.nbt.CompoundTag());
    }

    /**
     * Same egg pattern, using the charred stalker helper.
     */
    public static final Item CHARRED_STALKER_SPAWN_EGG = register("charred_stalker_spawn_egg", settings ->
            new net.minecraft.world.item.SpawnEggItem(settings.stacksTo(64)
                    .component(net.minecraft.core.component.DataComponents.ENTITY_DATA, createCharredStalkerEntityData())), new Item.Properties());

    // Hot-footed Toad family (speed boost)
    private static net.minecraft.world.item.component.TypedEntityData<EntityType<?>> createHotFootedToadEntityData() {
        // An empty tag again, so the spawned toad starts with default data.
        return net.minecraft.world.item.component.TypedEntityData.of(ModEntities.HOT_FOOTED_TOAD, new net.minecraft.nbt.CompoundTag());
    }

    /**
     * Calls the FoodProperties record constructor directly: hunger is the nutrition restored,
     * saturation is passed in unchanged, and true lets the food be eaten even on a full hunger
     * bar; the trout foods reuse it despite its name.
     */
    private static FoodProperties speedFood(int hunger, float saturation) {
        return new FoodProperties(hunger, saturation, true);
    }

    /**
     * Starts from the default food consumable and adds one Speed effect on eating; seconds become
     * ticks at 20 per second, so 15 gives 300 ticks and 120 gives 2400, and amplifier 0 is the
     * first level.
     */
    private static net.minecraft.world.item.component.Consumable speedConsumable(int speedSeconds, int amplifier) {
        return net.minecraft.world.item.component.Consumables.defaultFood()
                .onConsume(new ApplyStatusEffectsConsumeEffect(
                        new MobEffectInstance(MobEffects.SPEED, speedSeconds * 20, amplifier)))
                .build();
    }

    /**
     * Raw toad: 2 hunger, 0.25 saturation, Speed for 15 seconds. The 15 and 1 passed to
     * SpeedFoodItem are separate arguments from the consumable's 15 and 0, so changing the effect
     * means editing both places.
     */
    public static final Item HOT_FOOTED_TOAD = register("hot_footed_toad",
            settings -> new SpeedFoodItem(settings, 15, 1),
            new Item.Properties().food(speedFood(2, 0.25f), speedConsumable(15, 0)));
    /**
     * Cooking raises the values to 6 hunger, 0.65 saturation and 120 seconds of Speed, eight times
     * the raw duration.
     */
    public static final Item COOKED_HOT_FOOTED_TOAD = register("cooked_hot_footed_toad",
            settings -> new SpeedFoodItem(settings, 120, 1),
            new Item.Properties().food(speedFood(6, 0.65f), speedConsumable(120, 0)));

    /**
     * Toad egg built like the others, here with the imported short class names.
     */
    public static final Item HOT_FOOTED_TOAD_SPAWN_EGG = register("hot_footed_toad_spawn_egg",
            settings -> new SpawnEggItem(settings.stacksTo(64)
                    .component(DataComponents.ENTITY_DATA, createHotFootedToadEntityData())),
            new Item.Properties());

    // Trout family (water breathing boost)
    private static net.minecraft.world.item.component.TypedEntityData<EntityType<?>> createTroutEntityData() {
        // Empty tag, so the trout spawns with default data.
        return net.minecraft.world.item.component.TypedEntityData.of(ModEntities.TROUT, new net.minecraft.nbt.CompoundTag());
    }

    /**
     * Same construction as speedConsumable, with Water Breathing instead: 20 seconds gives 400
     * ticks, 60 gives 1200.
     */
    private static net.minecraft.world.item.component.Consumable waterBreathingConsumable(int seconds, int amplifier) {
        return net.minecraft.world.item.component.Consumables.defaultFood()
                .onConsume(new ApplyStatusEffectsConsumeEffect(
                        new MobEffectInstance(MobEffects.WATER_BREATHING, seconds * 20, amplifier)))
                .build();
    }

    /**
     * Reuses SpeedFoodItem with a fourth argument, a texture path for the water breathing icon;
     * its 20 and 1 again sit apart from the consumable's 20 and 0.
     */
    public static final Item TROUT = register("trout",
            settings -> new SpeedFoodItem(settings, 20, 1, "minecraft:textures/mob_effect/water_breathing.png"),
            new Item.Properties().food(speedFood(2, 0.2f), waterBreathingConsumable(20, 0)));
    /**
     * Cooked trout gives 5 hunger, 0.6 saturation and 60 seconds, three times the raw duration.
     */
    public static final Item COOKED_TROUT = register("cooked_trout",
            settings -> new SpeedFoodItem(settings, 60, 1, "minecraft:textures/mob_effect/water_breathing.png"),
            new Item.Properties().food(speedFood(5, 0.6f), waterBreathingConsumable(60, 0)));

    /**
     * Trout egg, same pattern as the toad egg.
     */
    public static final Item TROUT_SPAWN_EGG = register("trout_spawn_egg",
            settings -> new SpawnEggItem(settings.stacksTo(64)
                    .component(DataComponents.ENTITY_DATA, createTroutEntityData())),
            new Item.Properties());

    /**
     * Single-stack pet item with its ModEntities type.
     */
    public static final Item INKLING = register("inkling", settings ->
            new InklingItem(ModEntities.INKLING, settings), new Item.Properties().stacksTo(1));

    public static final Item X_BOW = register("x_bow", settings ->
            new XBowItem(ModEntities.X_BOW, settings), new Item.Properties().stacksTo(1));

    /**
     * Unlike every other pet item here, TriStaffItem receives only the properties and no entity
     * type.
     */
    public static final Item TRI_STAFF = register("tri_staff", settings ->
            new TriStaffItem(settings), new Item.Properties().stacksTo(1));

    public static final Item HOLLOW = register("hollow", settings ->
            new HollowItem(ModEntities.HOLLOW, settings), new Item.Properties().stacksTo(1));

    public static final Item HOT_CANDLE = register("hot_candle", settings ->
            new HotCandleItem(ModEntities.HOT_CANDLE, settings), new Item.Properties().stacksTo(1));

    /**
     * Empty-tag data for the forest ostrich egg below.
     */
    private static net.minecraft.world.item.component.TypedEntityData<EntityType<?>> createForestOstrichEntityData() {
        return net.minecraft.world.item.component.TypedEntityData.of(ModEntities.FOREST_OSTRICH, new net.minecraft.nbt.CompoundTag());
    }

    /**
     * Same 64-stack egg pattern, repeated for each mob egg down to the kiwi egg.
     */
    public static final Item FOREST_OSTRICH_SPAWN_EGG = register("forest_ostrich_spawn_egg", settings ->
            new net.minecraft.world.item.SpawnEggItem(settings.stacksTo(64)
                    .component(net.minecraft.core.component.DataComponents.ENTITY_DATA, createForestOstrichEntityData())), new Item.Properties());

    private static net.minecraft.world.item.component.TypedEntityData<EntityType<?>> createOddRockEntityData() {
        return net.minecraft.world.item.component.TypedEntityData.of(ModEntities.ODD_ROCK, new net.minecraft.nbt.CompoundTag());
    }

    public static final Item ODD_ROCK_SPAWN_EGG = register("odd_rock_spawn_egg", settings ->
            new net.minecraft.world.item.SpawnEggItem(settings.stacksTo(64)
                    .component(net.minecraft.core.component.DataComponents.ENTITY_DATA, createOddRockEntityData())), new Item.Properties());

    private static net.minecraft.world.item.component.TypedEntityData<EntityType<?>> createStingerEntityData() {
        return net.minecraft.world.item.component.TypedEntityData.of(ModEntities.STINGER, new net.minecraft.nbt.CompoundTag());
    }

    public static final Item STINGER_SPAWN_EGG = register("stinger_spawn_egg", settings ->
            new net.minecraft.world.item.SpawnEggItem(settings.stacksTo(64)
                    .component(net.minecraft.core.component.DataComponents.ENTITY_DATA, createStingerEntityData())), new Item.Properties());

    private static net.minecraft.world.item.component.TypedEntityData<EntityType<?>> createLizardEntityData() {
        return net.minecraft.world.item.component.TypedEntityData.of(ModEntities.LIZARD, new net.minecraft.nbt.CompoundTag());
    }

    public static final Item LIZARD_SPAWN_EGG = register("lizard_spawn_egg", settings ->
            new net.minecraft.world.item.SpawnEggItem(settings.stacksTo(64)
                    .component(net.minecraft.core.component.DataComponents.ENTITY_DATA, createLizardEntityData())), new Item.Properties());

    private static net.minecraft.world.item.component.TypedEntityData<EntityType<?>> createMaraudoWolfEntityData() {
        return net.minecraft.world.item.component.TypedEntityData.of(ModEntities.MARAUDO_WOLF, new net.minecraft.nbt.CompoundTag());
    }

    public static final Item MARAUDO_WOLF_SPAWN_EGG = register("maraudo_wolf_spawn_egg", settings ->
            new net.minecraft.world.item.SpawnEggItem(settings.stacksTo(64)
                    .component(net.minecraft.core.component.DataComponents.ENTITY_DATA, createMaraudoWolfEntityData())), new Item.Properties());

    private static net.minecraft.world.item.component.TypedEntityData<EntityType<?>> createIslanderHawkEntityData() {
        return net.minecraft.world.item.component.TypedEntityData.of(ModEntities.ISLANDER_HAWK, new net.minecraft.nbt.CompoundTag());
    }

    public static final Item ISLANDER_HAWK_SPAWN_EGG = register("islander_hawk_spawn_egg", settings ->
            new net.minecraft.world.item.SpawnEggItem(settings.stacksTo(64)
                    .component(net.minecraft.core.component.DataComponents.ENTITY_DATA, createIslanderHawkEntityData())), new Item.Properties());

    private static net.minecraft.world.item.component.TypedEntityData<EntityType<?>> createSkyBisonEntityData() {
        return net.minecraft.world.item.component.TypedEntityData.of(ModEntities.SKY_BISON, new net.minecraft.nbt.CompoundTag());
    }

    public static final Item SKY_BISON_SPAWN_EGG = register("sky_bison_spawn_egg", settings ->
            new net.minecraft.world.item.SpawnEggItem(settings.stacksTo(64)
                    .component(net.minecraft.core.component.DataComponents.ENTITY_DATA, createSkyBisonEntityData())), new Item.Properties());

    private static net.minecraft.world.item.component.TypedEntityData<EntityType<?>> createGoldenSparrowEntityData() {
        return net.minecraft.world.item.component.TypedEntityData.of(ModEntities.GOLDEN_SPARROW, new net.minecraft.nbt.CompoundTag());
    }

    public static final Item GOLDEN_SPARROW_SPAWN_EGG = register("golden_sparrow_spawn_egg", settings ->
            new net.minecraft.world.item.SpawnEggItem(settings.stacksTo(64)
                    .component(net.minecraft.core.component.DataComponents.ENTITY_DATA, createGoldenSparrowEntityData())), new Item.Properties());

    /**
     * Pet items resume here, each single-stack with its ModEntities type.
     */
    public static final Item PHOENIX = register("phoenix", settings ->
            new PhoenixItem(ModEntities.PHOENIX, settings), new Item.Properties().stacksTo(1));

    public static final Item SPIRIT_FOX = register("spirit_fox", settings ->
            new SpiritFoxItem(ModEntities.SPIRIT_FOX, settings), new Item.Properties().stacksTo(1));

    public static final Item FRACTONE = register("fractone", settings ->
            new FractoneItem(ModEntities.FRACTONE, settings), new Item.Properties().stacksTo(1));

    public static final Item BUBBLES = register("bubbles", settings ->
            new BubblesItem(ModEntities.BUBBLES, settings), new Item.Properties().stacksTo(1));

    private static net.minecraft.world.item.component.TypedEntityData<EntityType<?>> createRainbowPigeonEntityData() {
        return net.minecraft.world.item.component.TypedEntityData.of(ModEntities.RAINBOW_PIGEON, new net.minecraft.nbt.CompoundTag());
    }

    public static final Item RAINBOW_PIGEON_SPAWN_EGG = register("rainbow_pigeon_spawn_egg", settings ->
            new net.minecraft.world.item.SpawnEggItem(settings.stacksTo(64)
                    .component(net.minecraft.core.component.DataComponents.ENTITY_DATA, createRainbowPigeonEntityData())), new Item.Properties());

    private static net.minecraft.world.item.component.TypedEntityData<EntityType<?>> createKiwiEntityData() {
        return net.minecraft.world.item.component.TypedEntityData.of(ModEntities.KIWI, new net.minecraft.nbt.CompoundTag());
    }

    public static final Item KIWI_SPAWN_EGG = register("kiwi_spawn_egg", settings ->
            new net.minecraft.world.item.SpawnEggItem(settings.stacksTo(64)
                    .component(net.minecraft.core.component.DataComponents.ENTITY_DATA, createKiwiEntityData())), new Item.Properties());

    public static final Item CHARRED_CUBE = register("charred_cube", settings ->
            new CharredCubeItem(ModEntities.CHARRED_CUBE, settings), new Item.Properties().stacksTo(1));

    public static final Item DRILLIE = register("drillie", settings ->
            new DrillieItem(ModEntities.DRILLIE, settings), new Item.Properties().stacksTo(1));

    /**
     * The empty body is enough: calling this forces class initialization, which runs every field
     * initializer above in order and so registers all the items; later calls do nothing more,
     * since a class is initialized only once.
     */
    public static void registerModItems() {
        // This method just ensures the class is loaded and fields are initialized
    }
}
