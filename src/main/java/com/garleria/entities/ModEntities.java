/*
 * Builds the mod's entity types as static constants and adds them to the game's entity type
 * registry under the "chroma" namespace. Each type pairs a ResourceKey, made from the entity type
 * registry's key and an id path, with an EntityType built from a constructor reference, a mob
 * category, a hitbox and optional network settings. The same key is passed to build() and its
 * identifier to Registry.register, so the built type and its registered id stay in step. The
 * constants are created when the class is first loaded, but nothing reaches the registry until
 * register() runs. That method also attaches default attributes to the living types and spawn
 * placement rules to some of them, in a fixed per-type order.
 */
package com.garleria.entities;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Holds only static state: every member is a constant or the static register() method, so it is
 * never instantiated and is used by reading its fields after register() has been called.
 */
public class ModEntities {
	/**
	 * Namespace for every id built below, so each id has the form chroma:<path>. Changing it
	 * renames all these entity types at once, and saved entities or data files keyed under the old
	 * ids would no longer match.
	 */
	public static final String MOD_ID = "chroma";

	/**
	 * Pattern repeated for every type: the parent is the entity type registry's own key and the
	 * location is namespace plus path, giving chroma:origin_rune here. The key is handed to
	 * build() and its identifier to register(), so both must stay the same object for each type.
	 */
	public static final ResourceKey<EntityType<?>> ORIGIN_RUNE_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "origin_rune"));

	/**
	 * Hitbox is 1.0 block wide on both horizontal axes and 1.5 tall; MISC keeps it out of the
	 * natural spawn caps. Tracking range is counted in chunks, so 12 means clients within 12 × 16
	 * = 192 blocks receive it, and updateInterval(1) sends its position every tick.
	 */
	public static final EntityType<OriginRuneEntity> ORIGIN_RUNE = EntityType.Builder.of(
			OriginRuneEntity::new, MobCategory.MISC)
			.sized(1.0f, 1.5f)
			.clientTrackingRange(12)
			.updateInterval(1)
			.build(ORIGIN_RUNE_KEY);

	/**
	 * Path void_arrow; the resulting id is chroma:void_arrow, which is what commands and saved
	 * data refer to.
	 */
	public static final ResourceKey<EntityType<?>> VOID_ARROW_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "void_arrow"));

	/**
	 * Eye height is set explicitly because the builder otherwise derives it as 0.85 of the height,
	 * here 0.85 × 0.5 = 0.425; 0.13 places it near the bottom of the box. A range of 4 chunks is
	 * 64 blocks, and an interval of 20 ticks sends position updates about once a second at the
	 * normal 20 ticks per second.
	 */
	public static final EntityType<VoidArrow> VOID_ARROW = EntityType.Builder.of(
			VoidArrow::new, MobCategory.MISC)
			.sized(0.5f, 0.5f)
			.eyeHeight(0.13f)
			.clientTrackingRange(4)
			.updateInterval(20)
			.build(VOID_ARROW_KEY);

	public static final ResourceKey<EntityType<?>> FLIGHT_SPEED_UPGRADE_SNOWBALL_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "flight_speed_upgrade_snowball"));

	/**
	 * Only the hitbox is set, so tracking range, update interval and eye height all come from the
	 * builder's defaults.
	 */
	public static final EntityType<FlightSpeedUpgradeSnowball> FLIGHT_SPEED_UPGRADE_SNOWBALL = EntityType.Builder.of(
			FlightSpeedUpgradeSnowball::new, MobCategory.MISC)
			.sized(0.75f, 0.75f)
			.build(FLIGHT_SPEED_UPGRADE_SNOWBALL_KEY);

	public static final ResourceKey<EntityType<?>> CACTUS_PROJECTILE_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "cactus_projectile"));

	/**
	 * Same 0.55 box as BOOMERANG; interval 2 halves the position traffic compared with the
	 * every-tick types while keeping the 64-block range of the other short-range projectiles.
	 */
	public static final EntityType<CactusProjectile> CACTUS_PROJECTILE = EntityType.Builder.of(
			CactusProjectile::new, MobCategory.MISC)
			.sized(0.55f, 0.55f)
			.clientTrackingRange(4)
			.updateInterval(2)
			.build(CACTUS_PROJECTILE_KEY);

	public static final ResourceKey<EntityType<?>> SPIRIT_BOLT_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "spirit_bolt"));

	/**
	 * Small 0.22 cube with a 10-chunk (160-block) range and per-tick updates, so distant clients
	 * still see its motion smoothly.
	 */
	public static final EntityType<SpiritBolt> SPIRIT_BOLT = EntityType.Builder.of(
			SpiritBolt::new, MobCategory.MISC)
			.sized(0.22f, 0.22f)
			.clientTrackingRange(10)
			.updateInterval(1)
			.build(SPIRIT_BOLT_KEY);

	public static final ResourceKey<EntityType<?>> HOT_CANDLE_FLAME_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "hot_candle_flame"));

	/**
	 * Shares SPIRIT_BOLT's 0.22 box and per-tick updates but is tracked to 12 chunks, 192 blocks.
	 */
	public static final EntityType<HotCandleFlame> HOT_CANDLE_FLAME = EntityType.Builder.of(
			HotCandleFlame::new, MobCategory.MISC)
			.sized(0.22f, 0.22f)
			.clientTrackingRange(12)
			.updateInterval(1)
			.build(HOT_CANDLE_FLAME_KEY);

	public static final ResourceKey<EntityType<?>> STINGER_TOXIC_POOL_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "stinger_toxic_pool"));

	/**
	 * A 0.1 box is the smallest hitbox in this class, shared with the other area and preview
	 * types; it still has a 12-chunk range, so clients see it from well beyond its size.
	 */
	public static final EntityType<StingerToxicPool> STINGER_TOXIC_POOL = EntityType.Builder.of(
			StingerToxicPool::new, MobCategory.MISC)
			.sized(0.1f, 0.1f)
			.clientTrackingRange(12)
			.updateInterval(2)
			.build(STINGER_TOXIC_POOL_KEY);

	public static final ResourceKey<EntityType<?>> X_BOW_BOLT_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "x_bow_bolt"));

	/**
	 * Tracked to 16 chunks, 256 blocks, the same as X_BOW, so the type and the bolts use the same
	 * viewing distance.
	 */
	public static final EntityType<XBowBolt> X_BOW_BOLT = EntityType.Builder.of(
			XBowBolt::new, MobCategory.MISC)
			.sized(0.35f, 0.35f)
			.clientTrackingRange(16)
			.updateInterval(1)
			.build(X_BOW_BOLT_KEY);

	public static final ResourceKey<EntityType<?>> BOOMERANG_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "boomerang"));

	/**
	 * A 6-chunk range (96 blocks) with updates every tick.
	 */
	public static final EntityType<BoomerangEntity> BOOMERANG = EntityType.Builder.of(
			BoomerangEntity::new, MobCategory.MISC)
			.sized(0.55f, 0.55f)
			.clientTrackingRange(6)
			.updateInterval(1)
			.build(BOOMERANG_KEY);

	public static final ResourceKey<EntityType<?>> THROWER_BOTTLE_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "thrower_bottle"));

	/**
	 * Smaller box than BOOMERANG but the same 96-block range and per-tick updates.
	 */
	public static final EntityType<ThrowerBottleEntity> THROWER_BOTTLE = EntityType.Builder.of(
			ThrowerBottleEntity::new, MobCategory.MISC)
			.sized(0.35f, 0.35f)
			.clientTrackingRange(6)
			.updateInterval(1)
			.build(THROWER_BOTTLE_KEY);

	public static final ResourceKey<EntityType<?>> THROWER_DAMAGE_AREA_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "thrower_damage_area"));

	/**
	 * Updates only every 20 ticks, so clients receive its position roughly once a second; anything
	 * that moves it quickly would look jumpy on clients.
	 */
	public static final EntityType<ThrowerDamageAreaEntity> THROWER_DAMAGE_AREA = EntityType.Builder.of(
			ThrowerDamageAreaEntity::new, MobCategory.MISC)
			.sized(0.1f, 0.1f)
			.clientTrackingRange(6)
			.updateInterval(20)
			.build(THROWER_DAMAGE_AREA_KEY);

	public static final ResourceKey<EntityType<?>> THROWER_PREVIEW_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "thrower_preview"));

	/**
	 * Range 1 means only clients within 16 blocks receive it, the shortest range here, and the
	 * 20-tick interval keeps its traffic low.
	 */
	public static final EntityType<ThrowerPreviewEntity> THROWER_PREVIEW = EntityType.Builder.of(
			ThrowerPreviewEntity::new, MobCategory.MISC)
			.sized(0.1f, 0.1f)
			.clientTrackingRange(1)
			.updateInterval(20)
			.build(THROWER_PREVIEW_KEY);

	public static final ResourceKey<EntityType<?>> DRILL_SHOCKWAVE_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "drill_shockwave"));

	/**
	 * Range 8 chunks, 128 blocks, with per-tick updates on a minimal 0.1 box.
	 */
	public static final EntityType<DrillShockwaveEntity> DRILL_SHOCKWAVE = EntityType.Builder.of(
			DrillShockwaveEntity::new, MobCategory.MISC)
			.sized(0.1f, 0.1f)
			.clientTrackingRange(8)
			.updateInterval(1)
			.build(DRILL_SHOCKWAVE_KEY);

	public static final ResourceKey<EntityType<?>> FIREBALL_PROJECTILE_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "fireball_projectile"));

	/**
	 * A 0.7 box, larger than the other projectile-style types, tracked to 128 blocks every tick.
	 */
	public static final EntityType<FireballProjectileEntity> FIREBALL_PROJECTILE = EntityType.Builder.of(
			FireballProjectileEntity::new, MobCategory.MISC)
			.sized(0.7f, 0.7f)
			.clientTrackingRange(8)
			.updateInterval(1)
			.build(FIREBALL_PROJECTILE_KEY);

	/**
	 * The type built under this key uses the ThrowerPreviewEntity constructor with the same
	 * settings as THROWER_PREVIEW, so both ids create instances of one Java class; code that must
	 * tell them apart has to compare the entity's type, not its class.
	 */
	public static final ResourceKey<EntityType<?>> FIREBALL_DOME_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "fireball_dome"));

	// Reuses the ThrowerPreviewEntity class
	public static final EntityType<ThrowerPreviewEntity> FIREBALL_DOME = EntityType.Builder.of(
			ThrowerPreviewEntity::new, MobCategory.MISC)
			.sized(0.1f, 0.1f)
			.clientTrackingRange(1)
			.updateInterval(20)
			.build(FIREBALL_DOME_KEY);

	/**
	 * Path venemous_dagger is used exactly as written, so the registered id is
	 * chroma:venemous_dagger and assets and data must use that spelling.
	 */
	public static final ResourceKey<EntityType<?>> VENEMOUS_DAGGER_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "venemous_dagger"));

	/**
	 * A 0.25 box tracked to 128 blocks with per-tick updates.
	 */
	public static final EntityType<VenemousDaggerEntity> VENEMOUS_DAGGER = EntityType.Builder.of(
			VenemousDaggerEntity::new, MobCategory.MISC)
			.sized(0.25f, 0.25f)
			.clientTrackingRange(8)
			.updateInterval(1)
			.build(VENEMOUS_DAGGER_KEY);

	/**
	 * Like FIREBALL_DOME, this id also maps to the ThrowerPreviewEntity constructor, making three
	 * distinct types for one class; an instanceof check alone cannot tell which of the three an
	 * entity is.
	 */
	public static final ResourceKey<EntityType<?>> REFLECTOR_SHIELD_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "reflector_shield"));

	// Reuses the ThrowerPreviewEntity class
	public static final EntityType<ThrowerPreviewEntity> REFLECTOR_SHIELD = EntityType.Builder.of(
			ThrowerPreviewEntity::new, MobCategory.MISC)
			.sized(0.1f, 0.1f)
			.clientTrackingRange(1)
			.updateInterval(20)
			.build(REFLECTOR_SHIELD_KEY);

	/**
	 * Path cloud_step, registered as chroma:cloud_step.
	 */
	public static final ResourceKey<EntityType<?>> CLOUD_STEP_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "cloud_step"));

	/**
	 * Wide, flat hitbox: 2.35 across on both horizontal axes but only 0.52 tall, with a default
	 * eye height of 0.85 × 0.52 = 0.442.
	 */
	public static final EntityType<CloudStepEntity> CLOUD_STEP = EntityType.Builder.of(
			CloudStepEntity::new, MobCategory.MISC)
			.sized(2.35f, 0.52f)
			.clientTrackingRange(10)
			.updateInterval(1)
			.build(CLOUD_STEP_KEY);

	public static final ResourceKey<EntityType<?>> WIND_CHIME_CHARGE_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "wind_chime_charge"));

	/**
	 * Built from WIndChimeCharge with only a hitbox set, so its network settings are the builder's
	 * defaults.
	 */
	public static final EntityType<WIndChimeCharge> WIND_CHIME_CHARGE = EntityType.Builder.of(
			WIndChimeCharge::new, MobCategory.MISC)
			.sized(0.5f, 0.5f)
			.build(WIND_CHIME_CHARGE_KEY);

	public static final ResourceKey<EntityType<?>> SPARKY_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "sparky"));

	/**
	 * MISC category, yet register() also gives it default attributes; the category only decides
	 * which mob cap, if any, counts it.
	 */
	public static final EntityType<Sparky> SPARKY = EntityType.Builder.of(
			Sparky::new, MobCategory.MISC)
			.sized(0.9f, 0.7f)
			.build(SPARKY_KEY);

	public static final ResourceKey<EntityType<?>> ZAPPIE_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "zappie"));

	/**
	 * Like SPARKY, only a hitbox is set here and its attributes come from Zappie.setAttributes()
	 * in register().
	 */
	public static final EntityType<Zappie> ZAPPIE = EntityType.Builder.of(
			Zappie::new, MobCategory.MISC)
			.sized(0.8f, 0.8f)
			.build(ZAPPIE_KEY);

	public static final ResourceKey<EntityType<?>> FLOATY_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "floaty"));

	/**
	 * Hitbox 0.7 wide and 0.5 tall; the eye height falls back to 0.85 × 0.5 = 0.425.
	 */
	public static final EntityType<Floaty> FLOATY = EntityType.Builder.of(
			Floaty::new, MobCategory.MISC)
			.sized(0.7f, 0.5f)
			.build(FLOATY_KEY);

	public static final ResourceKey<EntityType<?>> INKLING_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "inkling"));

	/**
	 * Eye height 0.54 sits two thirds of the way up the 0.81 box, below the derived default of
	 * about 0.69.
	 */
	public static final EntityType<Inkling> INKLING = EntityType.Builder.of(
			Inkling::new, MobCategory.MISC)
			.sized(0.585f, 0.81f)
			.eyeHeight(0.54f)
			.clientTrackingRange(12)
			.updateInterval(1)
			.build(INKLING_KEY);

	public static final ResourceKey<EntityType<?>> EAGLE_ARTILLERY_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "eagle_artillery"));

	/**
	 * Only size is set; attributes come from EagleArtillery.setAttributes() during register().
	 */
	public static final EntityType<EagleArtillery> EAGLE_ARTILLERY = EntityType.Builder.of(
			EagleArtillery::new, MobCategory.MISC)
			.sized(1.0f, 1.2f)
			.build(EAGLE_ARTILLERY_KEY);

	public static final ResourceKey<EntityType<?>> SPELL_TOWER_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "spell_tower"));

	/**
	 * Wider than tall, 1.2 by 1.0, with builder defaults for tracking.
	 */
	public static final EntityType<SpellTower> SPELL_TOWER = EntityType.Builder.of(
			SpellTower::new, MobCategory.MISC)
			.sized(1.2f, 1.0f)
			.build(SPELL_TOWER_KEY);

	public static final ResourceKey<EntityType<?>> X_BOW_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "x_bow"));

	/**
	 * The same 16-chunk range as X_BOW_BOLT, so the bolts stay visible at the same distance as
	 * this type.
	 */
	public static final EntityType<XBow> X_BOW = EntityType.Builder.of(
			XBow::new, MobCategory.MISC)
			.sized(1.65f, 1.45f)
			.clientTrackingRange(16)
			.updateInterval(1)
			.build(X_BOW_KEY);

	public static final ResourceKey<EntityType<?>> HOT_CANDLE_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "hot_candle"));

	/**
	 * fireImmune() stops this type from taking fire damage, so fire and lava near it do not hurt
	 * it.
	 */
	public static final EntityType<HotCandle> HOT_CANDLE = EntityType.Builder.of(
			HotCandle::new, MobCategory.MISC)
			.sized(1.75f, 1.62f)
			.clientTrackingRange(16)
			.updateInterval(1)
			.fireImmune()
			.build(HOT_CANDLE_KEY);

	public static final ResourceKey<EntityType<?>> ODD_ROCK_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "odd_rock"));

	/**
	 * MONSTER category counts it toward the hostile mob cap, unlike the MISC types above.
	 */
	public static final EntityType<OddRock> ODD_ROCK = EntityType.Builder.of(
			OddRock::new, MobCategory.MONSTER)
			.sized(0.9f, 1.3f)
			.clientTrackingRange(10)
			.updateInterval(1)
			.build(ODD_ROCK_KEY);

	public static final ResourceKey<EntityType<?>> STINGER_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "stinger"));

	/**
	 * At 3.15 blocks tall this is among the tallest boxes here, and its range of 18 chunks, 288
	 * blocks, is the largest any type in this class sets.
	 */
	public static final EntityType<Stinger> STINGER = EntityType.Builder.of(
			Stinger::new, MobCategory.MONSTER)
			.sized(1.3f, 3.15f)
			.clientTrackingRange(18)
			.updateInterval(1)
			.build(STINGER_KEY);

	public static final ResourceKey<EntityType<?>> GUARDIAN_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "guardian"));

	/**
	 * Field GUARDIAN, id chroma:guardian and class GuardianStalker; all three names must be used
	 * together when looking the type up.
	 */
	public static final EntityType<GuardianStalker> GUARDIAN = EntityType.Builder.of(
			GuardianStalker::new, MobCategory.MISC)
			.sized(1.0f, 1.4f)
			.build(GUARDIAN_KEY);

	public static final ResourceKey<EntityType<?>> REAPER_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "reaper"));

	/**
	 * WATER_CREATURE category puts it under the water creature cap. Eye height 0.45 replaces the
	 * derived 0.85 × 0.85 ≈ 0.72.
	 */
	public static final EntityType<Reaper> REAPER = EntityType.Builder.of(
			Reaper::new, MobCategory.WATER_CREATURE)
			.sized(1.35f, 0.85f)
			.eyeHeight(0.45f)
			.build(REAPER_KEY);

	public static final ResourceKey<EntityType<?>> DYLAGO_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "dylago"));

	/**
	 * Builder defaults apply to everything but the 0.9 by 1.2 box.
	 */
	public static final EntityType<Dylago> DYLAGO = EntityType.Builder.of(
			Dylago::new, MobCategory.MISC)
			.sized(0.9f, 1.2f)
			.build(DYLAGO_KEY);

	public static final ResourceKey<EntityType<?>> OverheatedCPU_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "overheated_cpu"));

	/**
	 * The largest hitbox here, 2.7 wide and 4.5 tall, registered under id chroma:overheated_cpu
	 * while the field keeps the name OverheatedCPU.
	 */
	public static final EntityType<OverheatedCPUEntity> OverheatedCPU = EntityType.Builder.of(
			OverheatedCPUEntity::new, MobCategory.MISC)
			.sized(2.7f, 4.5f)
			.build(OverheatedCPU_KEY);

	public static final ResourceKey<EntityType<?>> MEDOH_ENTITY_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "medoh"));

	/**
	 * Flat 0.9 by 0.5 box with attributes from MedohEntity.setAttributes().
	 */
	public static final EntityType<MedohEntity> MEDOH_ENTITY = EntityType.Builder.of(
			MedohEntity::new, MobCategory.MISC)
			.sized(0.9f, 0.5f)
			.build(MEDOH_ENTITY_KEY);

	public static final ResourceKey<EntityType<?>> TRAUBINA_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "traubina"));

	/**
	 * Small box with eye height 0.18, about half its 0.35 height; sent every 2 ticks to clients
	 * within 128 blocks.
	 */
	public static final EntityType<TraubinaEntity> TRAUBINA = EntityType.Builder.of(
			TraubinaEntity::new, MobCategory.MISC)
			.sized(0.45f, 0.35f)
			.eyeHeight(0.18f)
			.clientTrackingRange(8)
			.updateInterval(2)
			.build(TRAUBINA_KEY);

	public static final ResourceKey<EntityType<?>> TRI_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "tri"));

	/**
	 * Eye height 0.50 of a 0.74 box; range 14 chunks, 224 blocks.
	 */
	public static final EntityType<Tri> TRI = EntityType.Builder.of(
			Tri::new, MobCategory.MISC)
			.sized(0.58f, 0.74f)
			.eyeHeight(0.50f)
			.clientTrackingRange(14)
			.updateInterval(1)
			.build(TRI_KEY);

	public static final ResourceKey<EntityType<?>> HOLLOW_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "hollow"));

	/**
	 * Narrow 0.42 box with eye height 0.54 of 0.72; shares TRI's 224-block range and per-tick
	 * updates.
	 */
	public static final EntityType<Hollow> HOLLOW = EntityType.Builder.of(
			Hollow::new, MobCategory.MISC)
			.sized(0.42f, 0.72f)
			.eyeHeight(0.54f)
			.clientTrackingRange(14)
			.updateInterval(1)
			.build(HOLLOW_KEY);

	public static final ResourceKey<EntityType<?>> CorruptedCPU_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "corrupted_cpu"));

	/**
	 * Id chroma:corrupted_cpu under the field name CorruptedCPU, with a 1.3 by 1.6 box and default
	 * tracking.
	 */
	public static final EntityType<CorruptedCPUEntity> CorruptedCPU = EntityType.Builder.of(
			CorruptedCPUEntity::new, MobCategory.MISC)
			.sized(1.3f, 1.6f)
			.build(CorruptedCPU_KEY);

	public static final ResourceKey<EntityType<?>> HUGGY_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "huggy"));

	/**
	 * A tall, narrow 0.6 by 1.5 box, with the eye height derived as 1.275.
	 */
	public static final EntityType<Huggy> HUGGY = EntityType.Builder.of(
			Huggy::new, MobCategory.MISC)
			.sized(0.6f, 1.5f)
			.build(HUGGY_KEY);

	public static final ResourceKey<EntityType<?>> CRITTER_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "critter"));

	/**
	 * A 0.6 cube with builder defaults for tracking and eye height.
	 */
	public static final EntityType<Critter> CRITTER = EntityType.Builder.of(
			Critter::new, MobCategory.MISC)
			.sized(0.6f, 0.6f)
			.build(CRITTER_KEY);

	public static final ResourceKey<EntityType<?>> HOT_FOOTED_TOAD_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "hot_footed_toad"));

	/**
	 * CREATURE category counts it toward the passive mob cap; its spawn placement is attached in
	 * register().
	 */
	public static final EntityType<HotFootedToad> HOT_FOOTED_TOAD = EntityType.Builder.of(
			HotFootedToad::new, MobCategory.CREATURE)
			.sized(0.35f, 0.28f)
			.eyeHeight(0.16f)
			.clientTrackingRange(8)
			.updateInterval(2)
			.build(HOT_FOOTED_TOAD_KEY);

	public static final ResourceKey<EntityType<?>> TROUT_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "trout"));

	/**
	 * WATER_AMBIENT category, paired in register() with an in-water placement measured from the
	 * sea floor.
	 */
	public static final EntityType<Trout> TROUT = EntityType.Builder.of(
			Trout::new, MobCategory.WATER_AMBIENT)
			.sized(0.55f, 0.35f)
			.eyeHeight(0.18f)
			.clientTrackingRange(8)
			.updateInterval(2)
			.build(TROUT_KEY);

	public static final ResourceKey<EntityType<?>> FOREST_OSTRICH_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "forest_ostrich"));

	/**
	 * The explicit eye height 1.80 is lower than the 0.85 × 2.2 = 1.87 the builder would derive.
	 */
	public static final EntityType<ForestOstrich> FOREST_OSTRICH = EntityType.Builder.of(
			ForestOstrich::new, MobCategory.CREATURE)
			.sized(0.7f, 2.2f)
			.eyeHeight(1.80f) // hitbox top = 2.2
			.clientTrackingRange(10)
			.updateInterval(2)
			.build(FOREST_OSTRICH_KEY);

	public static final ResourceKey<EntityType<?>> LIZARD_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "lizard"));

	/**
	 * A low box, 0.26 tall, with eye height 0.18.
	 */
	public static final EntityType<Lizard> LIZARD = EntityType.Builder.of(
			Lizard::new, MobCategory.CREATURE)
			.sized(0.48f, 0.26f)
			.eyeHeight(0.18f)
			.clientTrackingRange(8)
			.updateInterval(2)
			.build(LIZARD_KEY);

	public static final ResourceKey<EntityType<?>> MARAUDO_WOLF_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "maraudo_wolf"));

	/**
	 * Eye height 1.05 of a 1.25 box, higher than the derived 1.0625 would be only slightly;
	 * tracked to 160 blocks every 2 ticks.
	 */
	public static final EntityType<MaraudoWolf> MARAUDO_WOLF = EntityType.Builder.of(
			MaraudoWolf::new, MobCategory.CREATURE)
			.sized(0.9f, 1.25f)
			.eyeHeight(1.05f)
			.clientTrackingRange(10)
			.updateInterval(2)
			.build(MARAUDO_WOLF_KEY);

	public static final ResourceKey<EntityType<?>> ISLANDER_HAWK_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "islander_hawk"));

	/**
	 * Eye height 0.62 of 0.8 height, tracked to 192 blocks.
	 */
	public static final EntityType<IslanderHawk> ISLANDER_HAWK = EntityType.Builder.of(
			IslanderHawk::new, MobCategory.CREATURE)
			.sized(0.75f, 0.8f)
			.eyeHeight(0.62f)
			.clientTrackingRange(12)
			.updateInterval(2)
			.build(ISLANDER_HAWK_KEY);

	public static final ResourceKey<EntityType<?>> SKY_BISON_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "sky_bison"));

	/**
	 * The single attachment value 0.5 places a passenger 0.5 blocks above the entity's position,
	 * well inside the 1.9-block box rather than on top of it.
	 */
	public static final EntityType<SkyBison> SKY_BISON = EntityType.Builder.of(
			SkyBison::new, MobCategory.CREATURE)
			.sized(1.9f, 1.9f)
			.eyeHeight(1.7f)
			.passengerAttachments(new float[]{0.5f}) // single passenger attachment point
			.clientTrackingRange(12)
			.updateInterval(2)
			.build(SKY_BISON_KEY);

	public static final ResourceKey<EntityType<?>> GOLDEN_SPARROW_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "golden_sparrow"));

	/**
	 * Eye height 0.5 of 0.68; same 192-block range and 2-tick interval as the other CREATURE birds
	 * here.
	 */
	public static final EntityType<GoldenSparrow> GOLDEN_SPARROW = EntityType.Builder.of(
			GoldenSparrow::new, MobCategory.CREATURE)
			.sized(0.62f, 0.68f)
			.eyeHeight(0.5f)
			.clientTrackingRange(12)
			.updateInterval(2)
			.build(GOLDEN_SPARROW_KEY);

	public static final ResourceKey<EntityType<?>> PHOENIX_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "phoenix"));

	/**
	 * Combines CREATURE spawning with fireImmune(), so it is never hurt by fire or lava; it is
	 * also sent every tick to clients up to 256 blocks away.
	 */
	public static final EntityType<Phoenix> PHOENIX = EntityType.Builder.of(
			Phoenix::new, MobCategory.CREATURE)
			.sized(0.9f, 1.1f)
			.eyeHeight(0.8f)
			.clientTrackingRange(16)
			.updateInterval(1)
			.fireImmune()
			.build(PHOENIX_KEY);

	public static final ResourceKey<EntityType<?>> SPIRIT_FOX_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "spirit_fox"));

	/**
	 * AMBIENT category counts it under the ambient cap rather than the creature cap used by the
	 * types around it.
	 */
	public static final EntityType<SpiritFox> SPIRIT_FOX = EntityType.Builder.of(
			SpiritFox::new, MobCategory.AMBIENT)
			.sized(0.9f, 1.15f)
			.eyeHeight(0.88f)
			.clientTrackingRange(14)
			.updateInterval(1)
			.build(SPIRIT_FOX_KEY);

	public static final ResourceKey<EntityType<?>> FRACTONE_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "fractone"));

	/**
	 * Uses fractional sizes, 0.735 by 1.085, with eye height 0.896.
	 */
	public static final EntityType<Fractone> FRACTONE = EntityType.Builder.of(
			Fractone::new, MobCategory.CREATURE)
			.sized(0.735f, 1.085f)
			.eyeHeight(0.896f)
			.clientTrackingRange(14)
			.updateInterval(1)
			.build(FRACTONE_KEY);

	public static final ResourceKey<EntityType<?>> BUBBLES_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "bubbles"));

	/**
	 * Eye height 0.68 of 0.95, lower than the derived 0.8075.
	 */
	public static final EntityType<Bubbles> BUBBLES = EntityType.Builder.of(
			Bubbles::new, MobCategory.CREATURE)
			.sized(1.05f, 0.95f)
			.eyeHeight(0.68f)
			.clientTrackingRange(14)
			.updateInterval(1)
			.build(BUBBLES_KEY);

	public static final ResourceKey<EntityType<?>> BUBBLINI_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "bubblini"));

	/**
	 * MISC category despite having attributes registered for it in register().
	 */
	public static final EntityType<Bubblini> BUBBLINI = EntityType.Builder.of(
			Bubblini::new, MobCategory.MISC)
			.sized(0.38f, 0.38f)
			.eyeHeight(0.25f)
			.clientTrackingRange(14)
			.updateInterval(1)
			.build(BUBBLINI_KEY);

	public static final ResourceKey<EntityType<?>> BUBBLES_GLOB_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "bubbles_glob"));

	/**
	 * Registered in register() without default attributes, unlike BUBBLES and BUBBLINI around it.
	 */
	public static final EntityType<BubblesGlob> BUBBLES_GLOB = EntityType.Builder.of(
			BubblesGlob::new, MobCategory.MISC)
			.sized(0.35f, 0.35f)
			.clientTrackingRange(14)
			.updateInterval(1)
			.build(BUBBLES_GLOB_KEY);

	public static final ResourceKey<EntityType<?>> RAINBOW_PIGEON_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "rainbow_pigeon"));

	/**
	 * Same 192-block range and 2-tick interval as the other ground-placed birds.
	 */
	public static final EntityType<RainbowPigeon> RAINBOW_PIGEON = EntityType.Builder.of(
			RainbowPigeon::new, MobCategory.CREATURE)
			.sized(0.68f, 0.72f)
			.eyeHeight(0.54f)
			.clientTrackingRange(12)
			.updateInterval(2)
			.build(RAINBOW_PIGEON_KEY);

	public static final ResourceKey<EntityType<?>> KIWI_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "kiwi"));

	/**
	 * Eye height 0.72 of a 0.9 box, tracked to 160 blocks.
	 */
	public static final EntityType<Kiwi> KIWI = EntityType.Builder.of(
			Kiwi::new, MobCategory.CREATURE)
			.sized(0.72f, 0.9f)
			.eyeHeight(0.72f)
			.clientTrackingRange(10)
			.updateInterval(2)
			.build(KIWI_KEY);

	public static final ResourceKey<EntityType<?>> CHARRED_GHOST_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "charred_ghost"));

	/**
	 * MONSTER category with a tall 3.0 box and eye height 2.6; in register() it gets a placement
	 * that does not require ground.
	 */
	public static final EntityType<CharredGhost> CHARRED_GHOST = EntityType.Builder.of(
			CharredGhost::new, MobCategory.MONSTER)
			.sized(0.95f, 3.0f)
			.eyeHeight(2.6f)
			.clientTrackingRange(8)
			.updateInterval(2)
			.build(CHARRED_GHOST_KEY);

	public static final ResourceKey<EntityType<?>> CHARRED_BASALT_BOULDER_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "charred_basalt_boulder"));

	/**
	 * MISC type with a 1.0 cube, registered without attributes.
	 */
	public static final EntityType<CharredBasaltBoulderEntity> CHARRED_BASALT_BOULDER = EntityType.Builder.of(
			CharredBasaltBoulderEntity::new, MobCategory.MISC)
			.sized(1.0f, 1.0f)
			.clientTrackingRange(8)
			.updateInterval(1)
			.build(CHARRED_BASALT_BOULDER_KEY);

	public static final ResourceKey<EntityType<?>> CHARRED_STALKER_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "charred_stalker"));

	/**
	 * MONSTER with eye height 2.0 of a 2.25 box, placed on the ground by its spawn rules.
	 */
	public static final EntityType<CharredStalker> CHARRED_STALKER = EntityType.Builder.of(
			CharredStalker::new, MobCategory.MONSTER)
			.sized(0.85f, 2.25f)
			.eyeHeight(2.0f)
			.clientTrackingRange(8)
			.updateInterval(2)
			.build(CHARRED_STALKER_KEY);

	public static final ResourceKey<EntityType<?>> CHARRED_CUBE_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "charred_cube"));

	/**
	 * A 0.9 cube, MONSTER category, eye height 0.55.
	 */
	public static final EntityType<CharredCube> CHARRED_CUBE = EntityType.Builder.of(
			CharredCube::new, MobCategory.MONSTER)
			.sized(0.9f, 0.9f)
			.eyeHeight(0.55f)
			.clientTrackingRange(8)
			.updateInterval(2)
			.build(CHARRED_CUBE_KEY);

	public static final ResourceKey<EntityType<?>> DRILLIE_KEY = ResourceKey.create(
			BuiltInRegistries.ENTITY_TYPE.key(),
			Identifier.fromNamespaceAndPath(MOD_ID, "drillie"));

	/**
	 * MISC type with attributes but, unlike the charred types before it, no spawn placement.
	 */
	public static final EntityType<Drillie> DRILLIE = EntityType.Builder.of(
			Drillie::new, MobCategory.MISC)
			.sized(0.85f, 0.95f)
			.eyeHeight(0.55f)
			.clientTrackingRange(8)
			.updateInterval(2)
			.build(DRILLIE_KEY);

	/**
	 * Must run once during mod initialization, while the entity type registry still accepts
	 * entries; the registry rejects a second entry with the same id, so calling it twice fails.
	 * For each type it registers the id first, then default attributes, then spawn rules, so every
	 * later call refers to a type that is already in the registry.
	 */
	public static void register() {
		// These first types are registered with no default attributes or spawn rules.
		Registry.register(BuiltInRegistries.ENTITY_TYPE, ORIGIN_RUNE_KEY.identifier(), ORIGIN_RUNE);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, VOID_ARROW_KEY.identifier(), VOID_ARROW);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, FLIGHT_SPEED_UPGRADE_SNOWBALL_KEY.identifier(), FLIGHT_SPEED_UPGRADE_SNOWBALL);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, CACTUS_PROJECTILE_KEY.identifier(), CACTUS_PROJECTILE);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, SPIRIT_BOLT_KEY.identifier(), SPIRIT_BOLT);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, HOT_CANDLE_FLAME_KEY.identifier(), HOT_CANDLE_FLAME);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, STINGER_TOXIC_POOL_KEY.identifier(), STINGER_TOXIC_POOL);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, X_BOW_BOLT_KEY.identifier(), X_BOW_BOLT);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, BOOMERANG_KEY.identifier(), BOOMERANG);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, THROWER_BOTTLE_KEY.identifier(), THROWER_BOTTLE);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, THROWER_DAMAGE_AREA_KEY.identifier(), THROWER_DAMAGE_AREA);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, THROWER_PREVIEW_KEY.identifier(), THROWER_PREVIEW);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, DRILL_SHOCKWAVE_KEY.identifier(), DRILL_SHOCKWAVE);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, FIREBALL_PROJECTILE_KEY.identifier(), FIREBALL_PROJECTILE);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, FIREBALL_DOME_KEY.identifier(), FIREBALL_DOME);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, REFLECTOR_SHIELD_KEY.identifier(), REFLECTOR_SHIELD);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, VENEMOUS_DAGGER_KEY.identifier(), VENEMOUS_DAGGER);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, CLOUD_STEP_KEY.identifier(), CLOUD_STEP);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, WIND_CHIME_CHARGE_KEY.identifier(), WIND_CHIME_CHARGE);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, SPARKY_KEY.identifier(), SPARKY);
		// Default attributes are supplied by a static builder on the entity's class; each living
		// type here is followed at once by its attribute registration.
		FabricDefaultAttributeRegistry.register(SPARKY, Sparky.setAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, ZAPPIE_KEY.identifier(), ZAPPIE);
		FabricDefaultAttributeRegistry.register(ZAPPIE, Zappie.setAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, FLOATY_KEY.identifier(), FLOATY);
		FabricDefaultAttributeRegistry.register(FLOATY, Floaty.setAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, INKLING_KEY.identifier(), INKLING);
		FabricDefaultAttributeRegistry.register(INKLING, Inkling.createAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, EAGLE_ARTILLERY_KEY.identifier(), EAGLE_ARTILLERY);
		FabricDefaultAttributeRegistry.register(EAGLE_ARTILLERY, EagleArtillery.setAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, SPELL_TOWER_KEY.identifier(), SPELL_TOWER);
		FabricDefaultAttributeRegistry.register(SPELL_TOWER, SpellTower.setAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, X_BOW_KEY.identifier(), X_BOW);
		FabricDefaultAttributeRegistry.register(X_BOW, XBow.setAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, HOT_CANDLE_KEY.identifier(), HOT_CANDLE);
		FabricDefaultAttributeRegistry.register(HOT_CANDLE, HotCandle.setAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, ODD_ROCK_KEY.identifier(), ODD_ROCK);
		FabricDefaultAttributeRegistry.register(ODD_ROCK, OddRock.createAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, STINGER_KEY.identifier(), STINGER);
		FabricDefaultAttributeRegistry.register(STINGER, Stinger.createAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, GUARDIAN_KEY.identifier(), GUARDIAN);
		FabricDefaultAttributeRegistry.register(GUARDIAN, GuardianStalker.setAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, REAPER_KEY.identifier(), REAPER);
		FabricDefaultAttributeRegistry.register(REAPER, Reaper.setAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, DYLAGO_KEY.identifier(), DYLAGO);
		FabricDefaultAttributeRegistry.register(DYLAGO, Dylago.setAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, OverheatedCPU_KEY.identifier(), OverheatedCPU);
		FabricDefaultAttributeRegistry.register(OverheatedCPU, OverheatedCPUEntity.createAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, MEDOH_ENTITY_KEY.identifier(), MEDOH_ENTITY);
		FabricDefaultAttributeRegistry.register(MEDOH_ENTITY, MedohEntity.setAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, TRAUBINA_KEY.identifier(), TRAUBINA);
		FabricDefaultAttributeRegistry.register(TRAUBINA, TraubinaEntity.setAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, TRI_KEY.identifier(), TRI);
		FabricDefaultAttributeRegistry.register(TRI, Tri.createAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, HOLLOW_KEY.identifier(), HOLLOW);
		FabricDefaultAttributeRegistry.register(HOLLOW, Hollow.createAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, CorruptedCPU_KEY.identifier(), CorruptedCPU);
		FabricDefaultAttributeRegistry.register(CorruptedCPU, CorruptedCPUEntity.createAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, HUGGY_KEY.identifier(), HUGGY);
		FabricDefaultAttributeRegistry.register(HUGGY, Huggy.setAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, CRITTER_KEY.identifier(), CRITTER);
		FabricDefaultAttributeRegistry.register(CRITTER, Critter.setAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, HOT_FOOTED_TOAD_KEY.identifier(), HOT_FOOTED_TOAD);
		FabricDefaultAttributeRegistry.register(HOT_FOOTED_TOAD, HotFootedToad.setAttributes());
		// ON_GROUND needs a solid block under the spawn position, and MOTION_BLOCKING_NO_LEAVES
		// measures the surface while ignoring leaves, so the candidate height is the ground under
		// a tree canopy rather than its top. The predicate then decides each candidate.
		SpawnPlacements.register(
				HOT_FOOTED_TOAD,
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				HotFootedToad::checkHotFootedToadSpawnRules);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, TROUT_KEY.identifier(), TROUT);
		FabricDefaultAttributeRegistry.register(TROUT, Trout.setAttributes());
		// IN_WATER requires the spawn position to be in water, and OCEAN_FLOOR measures height
		// from the highest solid block under any water, so candidates start at the seabed.
		SpawnPlacements.register(
				TROUT,
				SpawnPlacementTypes.IN_WATER,
				Heightmap.Types.OCEAN_FLOOR,
				Trout::checkTroutSpawnRules);
		// Same ground placement and heightmap as the toad, with the rules in
		// ForestOstrich::checkSpawnRules.
		Registry.register(BuiltInRegistries.ENTITY_TYPE, FOREST_OSTRICH_KEY.identifier(), FOREST_OSTRICH);
		FabricDefaultAttributeRegistry.register(FOREST_OSTRICH, ForestOstrich.setAttributes());
		SpawnPlacements.register(
				FOREST_OSTRICH,
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				ForestOstrich::checkSpawnRules);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, LIZARD_KEY.identifier(), LIZARD);
		FabricDefaultAttributeRegistry.register(LIZARD, Lizard.setAttributes());
		SpawnPlacements.register(
				LIZARD,
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				Lizard::checkSpawnRules);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, MARAUDO_WOLF_KEY.identifier(), MARAUDO_WOLF);
		FabricDefaultAttributeRegistry.register(MARAUDO_WOLF, MaraudoWolf.setAttributes());
		SpawnPlacements.register(
				MARAUDO_WOLF,
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				MaraudoWolf::checkSpawnRules);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, ISLANDER_HAWK_KEY.identifier(), ISLANDER_HAWK);
		FabricDefaultAttributeRegistry.register(ISLANDER_HAWK, IslanderHawk.setAttributes());
		SpawnPlacements.register(
				ISLANDER_HAWK,
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				IslanderHawk::checkSpawnRules);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, SKY_BISON_KEY.identifier(), SKY_BISON);
		FabricDefaultAttributeRegistry.register(SKY_BISON, SkyBison.setAttributes());
		SpawnPlacements.register(
				SKY_BISON,
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				SkyBison::checkSpawnRules);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, GOLDEN_SPARROW_KEY.identifier(), GOLDEN_SPARROW);
		FabricDefaultAttributeRegistry.register(GOLDEN_SPARROW, GoldenSparrow.setAttributes());
		SpawnPlacements.register(
				GOLDEN_SPARROW,
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				GoldenSparrow::checkSpawnRules);
		// The phoenix uses its own checkPhoenixSpawnRules rather than a method named
		// checkSpawnRules.
		Registry.register(BuiltInRegistries.ENTITY_TYPE, PHOENIX_KEY.identifier(), PHOENIX);
		FabricDefaultAttributeRegistry.register(PHOENIX, Phoenix.setAttributes());
		SpawnPlacements.register(
				PHOENIX,
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				Phoenix::checkPhoenixSpawnRules);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, SPIRIT_FOX_KEY.identifier(), SPIRIT_FOX);
		FabricDefaultAttributeRegistry.register(SPIRIT_FOX, SpiritFox.setAttributes());
		SpawnPlacements.register(
				SPIRIT_FOX,
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				SpiritFox::checkSpawnRules);
		// FRACTONE, BUBBLES and BUBBLINI get attributes here but no spawn placement.
		Registry.register(BuiltInRegistries.ENTITY_TYPE, FRACTONE_KEY.identifier(), FRACTONE);
		FabricDefaultAttributeRegistry.register(FRACTONE, Fractone.setAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, BUBBLES_KEY.identifier(), BUBBLES);
		FabricDefaultAttributeRegistry.register(BUBBLES, Bubbles.createAttributes());
		Registry.register(BuiltInRegistries.ENTITY_TYPE, BUBBLINI_KEY.identifier(), BUBBLINI);
		FabricDefaultAttributeRegistry.register(BUBBLINI, Bubblini.createAttributes());
		// Only the id is registered; no attributes follow.
		Registry.register(BuiltInRegistries.ENTITY_TYPE, BUBBLES_GLOB_KEY.identifier(), BUBBLES_GLOB);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, RAINBOW_PIGEON_KEY.identifier(), RAINBOW_PIGEON);
		FabricDefaultAttributeRegistry.register(RAINBOW_PIGEON, RainbowPigeon.setAttributes());
		SpawnPlacements.register(
				RAINBOW_PIGEON,
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				RainbowPigeon::checkSpawnRules);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, KIWI_KEY.identifier(), KIWI);
		FabricDefaultAttributeRegistry.register(KIWI, Kiwi.setAttributes());
		SpawnPlacements.register(
				KIWI,
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				Kiwi::checkSpawnRules);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, CHARRED_GHOST_KEY.identifier(), CHARRED_GHOST);
		FabricDefaultAttributeRegistry.register(CHARRED_GHOST, CharredGhost.setAttributes());
		// NO_RESTRICTIONS places no ground or water demand on the position, so every spawn
		// decision rests on CharredGhost::checkCharredGhostSpawnRules.
		SpawnPlacements.register(
				CHARRED_GHOST,
				SpawnPlacementTypes.NO_RESTRICTIONS,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				CharredGhost::checkCharredGhostSpawnRules);
		// Registered without attributes or spawn rules.
		Registry.register(BuiltInRegistries.ENTITY_TYPE, CHARRED_BASALT_BOULDER_KEY.identifier(), CHARRED_BASALT_BOULDER);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, CHARRED_STALKER_KEY.identifier(), CHARRED_STALKER);
		FabricDefaultAttributeRegistry.register(CHARRED_STALKER, CharredStalker.setAttributes());
		SpawnPlacements.register(
				CHARRED_STALKER,
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				CharredStalker::checkCharredStalkerSpawnRules);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, CHARRED_CUBE_KEY.identifier(), CHARRED_CUBE);
		FabricDefaultAttributeRegistry.register(CHARRED_CUBE, CharredCube.setAttributes());
		SpawnPlacements.register(
				CHARRED_CUBE,
				SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				CharredCube::checkCharredCubeSpawnRules);
		// The last type gets attributes but no spawn placement.
		Registry.register(BuiltInRegistries.ENTITY_TYPE, DRILLIE_KEY.identifier(), DRILLIE);
		FabricDefaultAttributeRegistry.register(DRILLIE, Drillie.setAttributes());
	}
}
