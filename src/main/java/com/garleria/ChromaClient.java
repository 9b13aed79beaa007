/*
 * Sets up everything the client side of the mod needs, in one pass when the client starts. It
 * registers entity model layers, entity and block-entity renderers, particle providers, tooltip
 * factories, a menu screen and HUD overlays. It adds one end-of-tick hook that advances the client
 * effect classes in a fixed order. It also registers the network receivers and input callbacks
 * that link server packets to those effects. The only mutable state here is useKeyWasDown, which
 * the tick hook reads and rewrites every tick to detect the moment the use key is released.
 */
package com.garleria;

import com.garleria.block.entity.ModBlockEntities;
import com.garleria.client.CharredBasaltBoulderRenderer;
import com.garleria.client.CharredPressureWarningClient;
import com.garleria.client.CloudStepRenderer;
import com.garleria.client.DrillScreenShake;
import com.garleria.client.DrillShockwaveRenderer;
import com.garleria.client.DrillieHumSound;
import com.garleria.client.EnchantedMobRenderTypes;
import com.garleria.client.FireballDomeRenderer;
import com.garleria.client.HollowPossessedRenderTypes;
import com.garleria.client.HotCandleScreen;
import com.garleria.client.IconTextClientTooltip;
import com.garleria.client.MagicFountainParticle;
import com.garleria.client.MonolithCompletionRenderer;
import com.garleria.client.OriginAltarRenderer;
import com.garleria.client.OriginArmsRenderer;
import com.garleria.client.OriginRitualMusic;
import com.garleria.client.OriginRuneRenderer;
import com.garleria.client.ReflectorShieldRenderer;
import com.garleria.client.SkyTransitionVisuals;
import com.garleria.client.SkyVistaRenderer;
import com.garleria.client.SpeedFoodClientTooltip;
import com.garleria.client.SpellTowerModeScreen;
import com.garleria.client.StingerToxicPoolRenderer;
import com.garleria.client.ThrowerDamageAreaRenderer;
import com.garleria.client.ThrowerPreviewRenderer;
import com.garleria.client.XpFountainHud;
import com.garleria.client.XpFountainRenderer;
import com.garleria.entities.ModEntities;
import com.garleria.entities.SpellTower;
import com.garleria.handbook.ChromaHandbookHomeScreen;
import com.garleria.item.tooltips.IconTextTooltipComponent;
import com.garleria.item.tooltips.SpeedFoodTooltipComponent;
import com.garleria.item.tooltips.TriStaffItem;
import com.garleria.menu.ModMenus;
import com.garleria.models.BubblesGlobModel;
import com.garleria.models.BubblesGlobRenderer;
import com.garleria.models.BubblesModel;
import com.garleria.models.BubblesRenderer;
import com.garleria.models.BubbliniRenderer;
import com.garleria.models.CharredCubeModel;
import com.garleria.models.CharredCubeRenderer;
import com.garleria.models.CharredGhostModel;
import com.garleria.models.CharredGhostRenderer;
import com.garleria.models.CharredStalkerModel;
import com.garleria.models.CharredStalkerRenderer;
import com.garleria.models.CloudStepModel;
import com.garleria.models.CorruptedCPUModel;
import com.garleria.models.CorruptedCPURenderer;
import com.garleria.models.CritterModel;
import com.garleria.models.CritterRenderer;
import com.garleria.models.CustomModel;
import com.garleria.models.DrillieModel;
import com.garleria.models.DrillieRenderer;
import com.garleria.models.DylagoModel;
import com.garleria.models.DylagoRenderer;
import com.garleria.models.EagleArtilleryModel;
import com.garleria.models.EagleArtilleryRenderer;
import com.garleria.models.FloatyModel;
import com.garleria.models.FloatyRenderer;
import com.garleria.models.ForestOstrichModel;
import com.garleria.models.ForestOstrichRenderer;
import com.garleria.models.FractoneModel;
import com.garleria.models.FractoneRenderer;
import com.garleria.models.GoldenSparrowModel;
import com.garleria.models.GoldenSparrowRenderer;
import com.garleria.models.GuardianStalkerModel;
import com.garleria.models.GuardianStalkerRenderer;
import com.garleria.models.HollowModel;
import com.garleria.models.HollowRenderer;
import com.garleria.models.HotCandleModel;
import com.garleria.models.HotCandleRenderer;
import com.garleria.models.HotFootedToadModel;
import com.garleria.models.HotFootedToadRenderer;
import com.garleria.models.HuggyModel;
import com.garleria.models.HuggyRenderer;
import com.garleria.models.InklingModel;
import com.garleria.models.InklingRenderer;
import com.garleria.models.IslanderHawkModel;
import com.garleria.models.IslanderHawkRenderer;
import com.garleria.models.KiwiModel;
import com.garleria.models.KiwiRenderer;
import com.garleria.models.LizardModel;
import com.garleria.models.LizardRenderer;
import com.garleria.models.MaraudoWolfModel;
import com.garleria.models.MaraudoWolfRenderer;
import com.garleria.models.MedohModel;
import com.garleria.models.MedohRenderer;
import com.garleria.models.OddRockModel;
import com.garleria.models.OddRockRenderer;
import com.garleria.models.OriginRuneModel;
import com.garleria.models.OverheatedCPUModel;
import com.garleria.models.OverheatedCPURenderer;
import com.garleria.models.PhoenixModel;
import com.garleria.models.PhoenixRenderer;
import com.garleria.models.RainbowPigeonModel;
import com.garleria.models.RainbowPigeonRenderer;
import com.garleria.models.ReaperModel;
import com.garleria.models.ReaperRenderer;
import com.garleria.models.SkyBisonModel;
import com.garleria.models.SkyBisonRenderer;
import com.garleria.models.SparkyModel;
import com.garleria.models.SparkyRenderer;
import com.garleria.models.SpellTowerModel;
import com.garleria.models.SpellTowerRenderer;
import com.garleria.models.SpiritFoxModel;
import com.garleria.models.SpiritFoxRenderer;
import com.garleria.models.StingerModel;
import com.garleria.models.StingerRenderer;
import com.garleria.models.TraubinaModel;
import com.garleria.models.TraubinaRenderer;
import com.garleria.models.TriModel;
import com.garleria.models.TriRenderer;
import com.garleria.models.TroutModel;
import com.garleria.models.TroutRenderer;
import com.garleria.models.VoidArrowRenderer;
import com.garleria.models.XBowBoltModel;
import com.garleria.models.XBowBoltRenderer;
import com.garleria.models.XBowModel;
import com.garleria.models.XBowRenderer;
import com.garleria.models.ZappieModel;
import com.garleria.models.ZappieRenderer;
import com.garleria.network.OpenHandbookPayload;
import com.garleria.network.OriginRitualMusicPayload;
import com.garleria.network.OriginTravelPayload;
import com.garleria.network.SkySeedPayload;
import com.garleria.network.SkyTransitionPayload;
import com.garleria.network.TriStaffCommandPayload;
import com.garleria.network.TriStaffUseReleasedPayload;
import com.garleria.network.XpFountainProgressPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.particle.FlameParticle;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.WindChargeRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;

/**
 * As a ClientModInitializer, its onInitializeClient is called by Fabric once on the client, before
 * any world is joined; every member is static, so nothing needs an instance beyond that call.
 */
public class ChromaClient implements ClientModInitializer {
    // The use key's state at the end of the previous client tick, so its release is seen once.
    private static boolean useKeyWasDown;

    /**
     * Registrations are never undone, so calling this a second time would register every renderer,
     * listener and receiver twice.
     */
    @Override
    public void onInitializeClient() {
        // Each model layer is registered together with the renderers that bake it; a renderer that
        // bakes a layer missing from the registry fails when it is built.
        registerModelLayers();
        registerEntityRenderers();
        // These block-entity renderers draw on top of the block models; the fountain renderer
        // reads the block's PROGRESS state to show how full it is.
        BlockEntityRenderers.register(ModBlockEntities.XP_FOUNTAIN, XpFountainRenderer::new);
        BlockEntityRenderers.register(ModBlockEntities.ORIGIN_ALTAR, OriginAltarRenderer::new);
        BlockEntityRenderers.register(ModBlockEntities.MONOLITH, MonolithCompletionRenderer::new);

        // Only the sparkle particle has its own provider; the other four reuse the vanilla flame
        // provider, so they move and fade like flames and differ only in their particle type.
        ParticleFactoryRegistry.getInstance().register(Chroma.SPARKLE_PARTICLE, MagicFountainParticle.Provider::new);
        ParticleFactoryRegistry.getInstance().register(Chroma.VOID, FlameParticle.Provider::new);
        ParticleFactoryRegistry.getInstance().register(Chroma.POISON, FlameParticle.Provider::new);
        ParticleFactoryRegistry.getInstance().register(Chroma.CHROMATIC_HIT, FlameParticle.Provider::new);
        ParticleFactoryRegistry.getInstance().register(Chroma.CELESTIAL_PARTICLE, FlameParticle.Provider::new);

        // Fabric asks this callback to turn each item's tooltip data into something it can draw;
        // only the two mod component types are matched here, each wrapped in its client-side
        // drawer.
        TooltipComponentCallback.EVENT.register(data -> {
            if (data instanceof IconTextTooltipComponent iconText) {
                return new IconTextClientTooltip(iconText);
            }
            if (data instanceof SpeedFoodTooltipComponent speedFood) {
                return new SpeedFoodClientTooltip(speedFood);
            }
            // Null means this listener does not handle the data, so other listeners or the vanilla
            // handling deal with any other kind.
            return null;
        });
        // The server opens the hot candle menu; this binding tells the client which screen to
        // build when that menu type arrives.
        MenuScreens.register(ModMenus.HOT_CANDLE, HotCandleScreen::new);

        // These set up static render types and hooks once, before any entity using them is drawn.
        EnchantedMobRenderTypes.initialize();
        HollowPossessedRenderTypes.initialize();
        OriginArmsRenderer.initialize();
        SkyVistaRenderer.initialize();

        // addLast puts each overlay after the vanilla HUD layers, and the three follow call order,
        // so the XP fountain HUD is drawn over the pressure warning, which is drawn over the sky
        // transition; the delta tracker is not passed on.
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("chroma", "sky_transition"), (graphics, deltaTracker) ->
                SkyTransitionVisuals.extractOverlay(graphics));
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("chroma", "charred_pressure_warning"), (graphics, deltaTracker) ->
                CharredPressureWarningClient.extractWarning(graphics));
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("chroma", "xp_fountain"), (graphics, deltaTracker) ->
                XpFountainHud.extract(graphics));

        // These renderers also need static hooks besides the entity renderers registered in
        // registerEntityRenderers.
        ThrowerPreviewRenderer.register();
        FireballDomeRenderer.register();
        ReflectorShieldRenderer.register();
        // Runs once at the end of every client tick, also while no world is loaded, so each ticked
        // class must cope with a missing player or level itself.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Without this tick a started shake never ends.
            DrillScreenShake.tick();
            // The hum, ritual music, sky transition, fountain HUD and pressure warning each
            // advance their own timers here, once per tick; none of them is ticked from anywhere
            // else in this class.
            DrillieHumSound.tick(client);
            OriginRitualMusic.tick(client);
            SkyTransitionVisuals.tick(client);
            XpFountainHud.tick(client);
            CharredPressureWarningClient.tick(client);
            // Kept last so the use-key edge check sees this tick's key state after every effect
            // has advanced.
            tickTriStaffUseRelease(client);
        });

        // Receivers are registered after the effect classes are set up, so no packet can reach an
        // effect before the initialisation above has run.
        registerNetworking();
    }

    /**
     * Each receiver hands its work to client.execute, so screens, HUD state and sounds are changed
     * only on the client's main thread.
     */
    private static void registerNetworking() {
        // Opening always starts at the handbook's home screen and replaces whatever screen is
        // open.
        ClientPlayNetworking.registerGlobalReceiver(OpenHandbookPayload.TYPE, (payload, context) ->
                context.client().execute(() -> context.client().gui.setScreen(new ChromaHandbookHomeScreen())));
        // The seed is only stored; SkyTransitionVisuals uses it when a transition later starts.
        ClientPlayNetworking.registerGlobalReceiver(SkySeedPayload.TYPE, (payload, context) ->
                context.client().execute(() -> SkyTransitionVisuals.setWorldSeed(payload.seed())));
        // The payload's direction is passed on unchanged; SkyTransitionVisuals decides what each
        // direction looks like.
        ClientPlayNetworking.registerGlobalReceiver(SkyTransitionPayload.TYPE, (payload, context) ->
                context.client().execute(() -> SkyTransitionVisuals.begin(payload.direction())));
        // The server sends 0 ticks to end a travel (and on every join).
        ClientPlayNetworking.registerGlobalReceiver(OriginTravelPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    // A payload with 40 ticks starts a 40-tick travel effect; 0, or any negative
                    // count, clears a running one.
                    if (payload.ticks() > 0) {
                        SkyTransitionVisuals.beginOriginTravel(payload.ticks());
                    } else {
                        SkyTransitionVisuals.clearOriginTravel();
                    }
                }));
        // An action outside the payload's constants is ignored.
        ClientPlayNetworking.registerGlobalReceiver(OriginRitualMusicPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    // Fetched once so every branch gets the same client instance.
                    Minecraft client = context.client();
                    // The case labels are the payload's own constants, so a new action added there
                    // has no effect until a branch is added here.
                    switch (payload.action()) {
                        // Both rune starts share one entry point; the flag marks the fifth and
                        // last rune so the music can play its ending.
                        case OriginRitualMusicPayload.START_RUNE -> OriginRitualMusic.start(client, false);
                        case OriginRitualMusicPayload.START_FINAL_RUNE -> OriginRitualMusic.start(client, true);
                        // Flight-end and ritual-end only change the music's state and need no
                        // client; clear is the only one of these three given the client.
                        case OriginRitualMusicPayload.END_RUNE_FLIGHT -> OriginRitualMusic.onRuneFlightEnded();
                        case OriginRitualMusicPayload.END_RITUAL -> OriginRitualMusic.onRitualEnded();
                        case OriginRitualMusicPayload.CLEAR -> OriginRitualMusic.clear(client);
                        default -> {
                        }
                    }
                }));
        // The payload carries the stored levels, the levels required and a state code, which
        // XpFountainHud.show turns into its progress display.
        ClientPlayNetworking.registerGlobalReceiver(XpFountainProgressPayload.TYPE, (payload, context) ->
                context.client().execute(() -> XpFountainHud.show(payload)));

        // The server swallows attacks made with the staff and takes the left-click as a command
        // instead; returning false lets the attack itself go on as usual.
        ClientPreAttackCallback.EVENT.register((client, player, clickCount) -> {
            // While the attack button is held the callback still runs with a click count of 0, so
            // only new presses send a command; several clicks within one tick still send a single
            // payload.
            if (clickCount > 0 && holdsTriStaff(player)) {
                ClientPlayNetworking.send(new TriStaffCommandPayload());
            }
            return false;
        });
        // A plain right-click on a spell tower opens its mode screen; a sneaking click or a held
        // item passes, so the tower still packs into its capsule or takes nether wart.
        UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            // The callback also runs on the server, where this branch is skipped so the server's
            // own handling of the tower is left alone; only the main hand is checked, so an empty
            // off-hand can never open a second screen.
            if (level.isClientSide() && hand == InteractionHand.MAIN_HAND && !player.isShiftKeyDown()
                    && player.getItemInHand(hand).isEmpty() && entity instanceof SpellTower tower) {
                // The screen gets the tower's entity id and the mode it has now, so what it shows
                // is a snapshot from the moment of the click.
                Minecraft.getInstance().gui.setScreen(new SpellTowerModeScreen(tower.getId(), tower.getSpellMode()));
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        });
    }

    /**
     * Tells the server when the use key is let go while a staff is held, which clears the staff's
     * latch that blocks a resummon straight after a store.
     */
    private static void tickTriStaffUseRelease(Minecraft client) {
        // The key is polled once per tick rather than listened to, so a press and release within
        // one tick go unseen.
        boolean useKeyDown = client.options.keyUse.isDown();
        // A release is the step from down last tick to up now; with the key down on tick 10 and up
        // on tick 11, one payload goes out on tick 11 and none on tick 12, and a release without a
        // staff in either hand sends nothing.
        if (useKeyWasDown && !useKeyDown && client.player != null && holdsTriStaff(client.player)) {
            ClientPlayNetworking.send(new TriStaffUseReleasedPayload());
        }
        // Written on every tick whether or not anything was sent, so the next tick always compares
        // against this tick's state.
        useKeyWasDown = useKeyDown;
    }

    /**
     * Either hand counts, so holding the staff in the off-hand also turns attacks into commands
     * and reports use-key releases.
     */
    private static boolean holdsTriStaff(Player player) {
        return player.getMainHandItem().getItem() instanceof TriStaffItem
                || player.getOffhandItem().getItem() instanceof TriStaffItem;
    }

    /**
     * Each model class supplies the layer definition under its own LAYER key; InklingModel and
     * TriModel build theirs through createBodyLayer instead of getTexturedModelData.
     */
    private static void registerModelLayers() {
        // The list is alphabetical and independent of registration order; an entity whose renderer
        // bakes one of these layers needs its entry here.
        EntityModelLayerRegistry.registerModelLayer(BubblesGlobModel.LAYER, BubblesGlobModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(BubblesModel.LAYER, BubblesModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(CharredCubeModel.LAYER, CharredCubeModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(CharredGhostModel.LAYER, CharredGhostModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(CharredStalkerModel.LAYER, CharredStalkerModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(CloudStepModel.LAYER, CloudStepModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(CorruptedCPUModel.LAYER, CorruptedCPUModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(CritterModel.LAYER, CritterModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(CustomModel.LAYER, CustomModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(DrillieModel.LAYER, DrillieModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(DylagoModel.LAYER, DylagoModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(EagleArtilleryModel.LAYER, EagleArtilleryModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(FloatyModel.LAYER, FloatyModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(ForestOstrichModel.LAYER, ForestOstrichModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(FractoneModel.LAYER, FractoneModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(GoldenSparrowModel.LAYER, GoldenSparrowModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(GuardianStalkerModel.LAYER, GuardianStalkerModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(HollowModel.LAYER, HollowModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(HotCandleModel.LAYER, HotCandleModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(HotFootedToadModel.LAYER, HotFootedToadModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(HuggyModel.LAYER, HuggyModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(InklingModel.LAYER, InklingModel::createBodyLayer);
        EntityModelLayerRegistry.registerModelLayer(IslanderHawkModel.LAYER, IslanderHawkModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(KiwiModel.LAYER, KiwiModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(LizardModel.LAYER, LizardModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(MaraudoWolfModel.LAYER, MaraudoWolfModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(MedohModel.LAYER, MedohModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(OddRockModel.LAYER, OddRockModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(OriginRuneModel.LAYER, OriginRuneModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(OverheatedCPUModel.LAYER, OverheatedCPUModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(PhoenixModel.LAYER, PhoenixModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(RainbowPigeonModel.LAYER, RainbowPigeonModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(ReaperModel.LAYER, ReaperModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(SkyBisonModel.LAYER, SkyBisonModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(SparkyModel.LAYER, SparkyModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(SpellTowerModel.LAYER, SpellTowerModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(SpiritFoxModel.LAYER, SpiritFoxModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(StingerModel.LAYER, StingerModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(TraubinaModel.LAYER, TraubinaModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(TriModel.LAYER, TriModel::createBodyLayer);
        EntityModelLayerRegistry.registerModelLayer(TroutModel.LAYER, TroutModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(XBowBoltModel.LAYER, XBowBoltModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(XBowModel.LAYER, XBowModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(ZappieModel.LAYER, ZappieModel::getTexturedModelData);
    }

    // Projectiles without a renderer of their own show their item.
    private static void registerEntityRenderers() {
        // The rune and void arrow have their own renderers; the projectiles mapped to
        // ThrownItemRenderer draw as their item sprite.
        EntityRendererRegistry.register(ModEntities.ORIGIN_RUNE, OriginRuneRenderer::new);
        EntityRendererRegistry.register(ModEntities.VOID_ARROW, VoidArrowRenderer::new);
        EntityRendererRegistry.register(ModEntities.FLIGHT_SPEED_UPGRADE_SNOWBALL, ThrownItemRenderer::new);
        EntityRendererRegistry.register(ModEntities.CACTUS_PROJECTILE, ThrownItemRenderer::new);
        EntityRendererRegistry.register(ModEntities.SPIRIT_BOLT, ThrownItemRenderer::new);
        EntityRendererRegistry.register(ModEntities.HOT_CANDLE_FLAME, ThrownItemRenderer::new);
        // The toxic pool, damage area, preview, shockwave, dome and shield are drawn by their own
        // renderers, several of which also registered hooks above.
        EntityRendererRegistry.register(ModEntities.STINGER_TOXIC_POOL, StingerToxicPoolRenderer::new);
        EntityRendererRegistry.register(ModEntities.X_BOW_BOLT, XBowBoltRenderer::new);
        EntityRendererRegistry.register(ModEntities.BOOMERANG, ThrownItemRenderer::new);
        EntityRendererRegistry.register(ModEntities.THROWER_BOTTLE, ThrownItemRenderer::new);
        EntityRendererRegistry.register(ModEntities.THROWER_DAMAGE_AREA, ThrowerDamageAreaRenderer::new);
        EntityRendererRegistry.register(ModEntities.THROWER_PREVIEW, ThrowerPreviewRenderer::new);
        EntityRendererRegistry.register(ModEntities.DRILL_SHOCKWAVE, DrillShockwaveRenderer::new);
        EntityRendererRegistry.register(ModEntities.FIREBALL_PROJECTILE, ThrownItemRenderer::new);
        EntityRendererRegistry.register(ModEntities.FIREBALL_DOME, FireballDomeRenderer::new);
        EntityRendererRegistry.register(ModEntities.VENEMOUS_DAGGER, ThrownItemRenderer::new);
        EntityRendererRegistry.register(ModEntities.REFLECTOR_SHIELD, ReflectorShieldRenderer::new);
        EntityRendererRegistry.register(ModEntities.CLOUD_STEP, CloudStepRenderer::new);
        // This charge reuses the vanilla wind charge renderer, so it looks like a vanilla wind
        // charge.
        EntityRendererRegistry.register(ModEntities.WIND_CHIME_CHARGE, WindChargeRenderer::new);
        // From here on the creatures and summons each use their own renderer, and these bake the
        // model layers registered in registerModelLayers.
        EntityRendererRegistry.register(ModEntities.SPARKY, SparkyRenderer::new);
        EntityRendererRegistry.register(ModEntities.ZAPPIE, ZappieRenderer::new);
        EntityRendererRegistry.register(ModEntities.FLOATY, FloatyRenderer::new);
        EntityRendererRegistry.register(ModEntities.INKLING, InklingRenderer::new);
        EntityRendererRegistry.register(ModEntities.EAGLE_ARTILLERY, EagleArtilleryRenderer::new);
        EntityRendererRegistry.register(ModEntities.SPELL_TOWER, SpellTowerRenderer::new);
        EntityRendererRegistry.register(ModEntities.X_BOW, XBowRenderer::new);
        EntityRendererRegistry.register(ModEntities.HOT_CANDLE, HotCandleRenderer::new);
        EntityRendererRegistry.register(ModEntities.ODD_ROCK, OddRockRenderer::new);
        EntityRendererRegistry.register(ModEntities.STINGER, StingerRenderer::new);
        // The GUARDIAN entity type is drawn by GuardianStalkerRenderer.
        EntityRendererRegistry.register(ModEntities.GUARDIAN, GuardianStalkerRenderer::new);
        EntityRendererRegistry.register(ModEntities.REAPER, ReaperRenderer::new);
        EntityRendererRegistry.register(ModEntities.DYLAGO, DylagoRenderer::new);
        EntityRendererRegistry.register(ModEntities.OverheatedCPU, OverheatedCPURenderer::new);
        EntityRendererRegistry.register(ModEntities.MEDOH_ENTITY, MedohRenderer::new);
        EntityRendererRegistry.register(ModEntities.TRAUBINA, TraubinaRenderer::new);
        EntityRendererRegistry.register(ModEntities.TRI, TriRenderer::new);
        EntityRendererRegistry.register(ModEntities.HOLLOW, HollowRenderer::new);
        EntityRendererRegistry.register(ModEntities.CorruptedCPU, CorruptedCPURenderer::new);
        EntityRendererRegistry.register(ModEntities.HUGGY, HuggyRenderer::new);
        EntityRendererRegistry.register(ModEntities.CRITTER, CritterRenderer::new);
        EntityRendererRegistry.register(ModEntities.HOT_FOOTED_TOAD, HotFootedToadRenderer::new);
        EntityRendererRegistry.register(ModEntities.TROUT, TroutRenderer::new);
        EntityRendererRegistry.register(ModEntities.FOREST_OSTRICH, ForestOstrichRenderer::new);
        EntityRendererRegistry.register(ModEntities.LIZARD, LizardRenderer::new);
        EntityRendererRegistry.register(ModEntities.MARAUDO_WOLF, MaraudoWolfRenderer::new);
        EntityRendererRegistry.register(ModEntities.ISLANDER_HAWK, IslanderHawkRenderer::new);
        EntityRendererRegistry.register(ModEntities.SKY_BISON, SkyBisonRenderer::new);
        EntityRendererRegistry.register(ModEntities.GOLDEN_SPARROW, GoldenSparrowRenderer::new);
        EntityRendererRegistry.register(ModEntities.PHOENIX, PhoenixRenderer::new);
        EntityRendererRegistry.register(ModEntities.SPIRIT_FOX, SpiritFoxRenderer::new);
        EntityRendererRegistry.register(ModEntities.FRACTONE, FractoneRenderer::new);
        EntityRendererRegistry.register(ModEntities.BUBBLES, BubblesRenderer::new);
        EntityRendererRegistry.register(ModEntities.BUBBLINI, BubbliniRenderer::new);
        EntityRendererRegistry.register(ModEntities.BUBBLES_GLOB, BubblesGlobRenderer::new);
        EntityRendererRegistry.register(ModEntities.RAINBOW_PIGEON, RainbowPigeonRenderer::new);
        EntityRendererRegistry.register(ModEntities.KIWI, KiwiRenderer::new);
        EntityRendererRegistry.register(ModEntities.CHARRED_GHOST, CharredGhostRenderer::new);
        // The basalt boulder is the only one of the charred entities here without a model layer of
        // its own in registerModelLayers.
        EntityRendererRegistry.register(ModEntities.CHARRED_BASALT_BOULDER, CharredBasaltBoulderRenderer::new);
        EntityRendererRegistry.register(ModEntities.CHARRED_STALKER, CharredStalkerRenderer::new);
        EntityRendererRegistry.register(ModEntities.CHARRED_CUBE, CharredCubeRenderer::new);
        // Drillie is the last of these registrations; its hum and screen shake are ticked in the
        // end-of-tick hook above.
        EntityRendererRegistry.register(ModEntities.DRILLIE, DrillieRenderer::new);
    }
}
