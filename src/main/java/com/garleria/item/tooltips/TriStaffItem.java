/*
 * Implements a staff item that summons, commands, recalls and re-links one companion Tri entity,
 * keeping the link state in the stack's custom data component. That state is read through getData
 * as a copy and must be written back with setData after every change; ensureStaffId lazily gives
 * each staff a random id that the summoned Tri is bound to. Right-click (use) and the separate
 * command click both branch the same way: sneaking toggles the mode, an undeployed staff summons,
 * and a deployed one either re-targets or is held to recall. Before acting on a deployed Tri,
 * isInLinkRange checks it, and replaceLostTri dissolves it and summons a fresh one when the link
 * is lost. The remaining helpers only draw particles, play sounds and build the tooltip.
 */
package com.garleria.item.tooltips;

import com.garleria.entities.ModEntities;
import com.garleria.entities.Tri;

import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class TriStaffItem extends Item {
    /**
     * Use duration is effectively unlimited, so holding continues until the player lets go;
     * onUseTick derives elapsed ticks from this value.
     */
    public static final int MAX_USE_TICKS = 72000;
    /**
     * Ticks the use button must be held before a recall starts; shorter holds only show the
     * charging effect.
     */
    public static final int RECALL_HOLD_TICKS = 12;
    /**
     * Maximum ray length in blocks for picking a target with the command click.
     */
    public static final double TARGET_COMMAND_RANGE = 64.0;
    /**
     * Tri farther than this many blocks from the player counts as lost; compared squared, so the
     * limit is 2304.
     */
    public static final double STAFF_LINK_RANGE = 48.0;

    // Attacks made while holding the staff are swallowed so left-click can be used for commands.
    static {
        // These callbacks only take effect once this class has been initialised; returning SUCCESS
        // stops the vanilla attack, while PASS leaves other items untouched.
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) ->
                player.getItemInHand(hand).getItem() instanceof TriStaffItem
                        ? InteractionResult.SUCCESS
                        : InteractionResult.PASS);
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) ->
                player.getItemInHand(hand).getItem() instanceof TriStaffItem
                        ? InteractionResult.SUCCESS
                        : InteractionResult.PASS);
    }

    /**
     * Keys inside the stack's custom data tag; they are the persisted link state shared by all
     * methods below and by tooltips.
     */
    private static final String STAFF_ID = "TriStaffId";
    private static final String DEPLOYED = "TriDeployed";
    private static final String ENTITY_ID = "TriEntityId";
    private static final String MODE = "TriMode";
    private static final String HEALTH = "TriHealth";
    private static final String OWNER_NAME = "TriOwnerName";
    private static final String REQUIRE_USE_RELEASE = "TriRequireUseRelease";

    public TriStaffItem(Properties properties) {
        super(properties);
    }

    /**
     * Server-side entry for a command click. The main hand is checked first, so a staff in each
     * hand is always resolved to the main-hand one.
     */
    public static void handleCommandClick(ServerPlayer player) {
        InteractionHand hand;
        if (player.getMainHandItem().getItem() instanceof TriStaffItem) {
            hand = InteractionHand.MAIN_HAND;
        } else if (player.getOffhandItem().getItem() instanceof TriStaffItem) {
            hand = InteractionHand.OFF_HAND;
        } else {
            return;
        }
        ItemStack stack = player.getItemInHand(hand);
        ServerLevel level = player.level();
        CompoundTag data = getData(stack);
        // While the latch set by storeTri is on, clicks are ignored until releaseUseLatch clears
        // it.
        if (data.getBooleanOr(REQUIRE_USE_RELEASE, false)) {
            return;
        }
        UUID staffId = ensureStaffId(data);
        if (player.isShiftKeyDown()) {
            toggleMode(level, player, stack, data, staffId);
        } else if (!data.getBooleanOr(DEPLOYED, false)) {
            summon(level, player, stack, data, null);
        } else {
            commandLookTarget(level, player, stack, data, staffId);
        }
    }

    /**
     * On the client the link cannot be checked, so a deployed staff always starts using there; the
     * server stops the use again when it has to relink.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        CompoundTag data = getData(stack);
        // FAIL while latched, same rule as handleCommandClick.
        if (data.getBooleanOr(REQUIRE_USE_RELEASE, false)) {
            return InteractionResult.FAIL;
        }
        UUID staffId = ensureStaffId(data);
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide()) {
                toggleMode((ServerLevel) level, player, stack, data, staffId);
            }
            return InteractionResult.SUCCESS;
        }
        if (!data.getBooleanOr(DEPLOYED, false)) {
            if (!level.isClientSide()) {
                summon((ServerLevel) level, player, stack, data, null);
            }
            return InteractionResult.SUCCESS;
        }
        if (!level.isClientSide()) {
            ServerLevel serverLevel = (ServerLevel) level;
            Tri linked = findLoadedTri(serverLevel, data);
            // Out of range, in another level, not owned or dissolving: the old Tri is replaced and
            // the hold is cancelled, so a relink never turns into a recall in the same press.
            if (!isInLinkRange(linked, serverLevel, player, staffId)) {
                replaceLostTri(serverLevel, player, stack, data, linked);
                player.stopUsingItem();
                return InteractionResult.SUCCESS;
            }
        }
        // Deployed and linked: the hold is tracked by onUseTick, which starts the recall after
        // RECALL_HOLD_TICKS.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    /**
     * Flips between PASSIVE and ACTIVE and stores the new mode before any relink, so a replacement
     * Tri summoned by replaceLostTri is bound with the new mode.
     */
    private static void toggleMode(ServerLevel level, Player player, ItemStack stack, CompoundTag data, UUID staffId) {
        Tri.ControlMode mode = readMode(data) == Tri.ControlMode.PASSIVE
                ? Tri.ControlMode.ACTIVE
                : Tri.ControlMode.PASSIVE;
        data.putInt(MODE, mode.ordinal());
        Tri tri = findLoadedTri(level, data);
        // The ownership check comes after this relink, so a new Tri also gets the mode set
        // directly.
        if (data.getBooleanOr(DEPLOYED, false) && !isInLinkRange(tri, level, player, staffId)) {
            tri = replaceLostTri(level, player, stack, data, tri);
            // replaceLostTri and summon write their own copies to the stack; re-reading keeps the
            // setData below from overwriting DEPLOYED and the new entity id with the stale tag.
            data = getData(stack);
        }
        if (tri != null && isOwnedTri(tri, player, staffId)) {
            tri.setControlMode(mode);
        }
        setData(stack, data);
        player.sendOverlayMessage(Component.translatable(
                mode == Tri.ControlMode.ACTIVE
                        ? "item.chroma.tri_staff.mode_active"
                        : "item.chroma.tri_staff.mode_passive"));
        emitModeFeedback(level, player, tri, mode);
        playCommandSound(level, player, mode == Tri.ControlMode.ACTIVE ? 1.65F : 1.25F);
    }

    /**
     * Runs each tick while the staff is held in use, server only. Example: with remainingUseTicks
     * 71990, usedTicks is 72000 - 71990 = 10, still charging; at 12 the recall is attempted.
     */
    @Override
    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remainingUseTicks) {
        if (!(level instanceof ServerLevel serverLevel) || !(user instanceof Player player)) {
            return;
        }
        int usedTicks = getUseDuration(stack, user) - remainingUseTicks;
        CompoundTag data = getData(stack);
        // The Tri was stored or lost while the button was held, so the use is stopped.
        if (!data.getBooleanOr(DEPLOYED, false)) {
            player.stopUsingItem();
            return;
        }
        UUID staffId = ensureStaffId(data);
        Tri tri = findLoadedTri(serverLevel, data);
        if (!isInLinkRange(tri, serverLevel, player, staffId)) {
            replaceLostTri(serverLevel, player, stack, data, tri);
            player.stopUsingItem();
            return;
        }
        if (usedTicks < RECALL_HOLD_TICKS) {
            // Particles only on even ticks (0, 2, …, 10), halving their rate.
            if ((usedTicks & 1) == 0) {
                emitRecallCharge(serverLevel, player, usedTicks);
            }
            return;
        }
        // Every tick after the threshold lands here while held; once the Tri is already returning,
        // nothing is repeated.
        if (tri.isReturningToStaff()) {
            return;
        }
        // Feedback plays only when beginStaffRecall accepts the recall.
        if (tri.beginStaffRecall(player)) {
            emitRecallRelease(serverLevel, player);
            player.sendOverlayMessage(Component.translatable("item.chroma.tri_staff.recalling"));
            serverLevel.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                    SoundSource.PLAYERS, 0.9F, 1.2F);
        }
    }

    /**
     * Releasing early does nothing: a hold shorter than RECALL_HOLD_TICKS only showed particles,
     * and a started recall continues on its own.
     */
    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity user, int remainingUseTicks) {
        return false;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return MAX_USE_TICKS;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.SPEAR;
    }

    /**
     * Right-clicking a living entity behaves exactly like right-clicking air; the target entity is
     * ignored here.
     */
    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return use(player.level(), player, hand);
    }

    /**
     * Points the deployed Tri at the living entity under the crosshair, first relinking it if it
     * is lost.
     */
    private static void commandLookTarget(ServerLevel level, Player player, ItemStack stack, CompoundTag data, UUID staffId) {
        Tri tri = findLoadedTri(level, data);
        if (!isInLinkRange(tri, level, player, staffId)) {
            tri = replaceLostTri(level, player, stack, data, tri);
            data = getData(stack);
        }
        // Summoning the replacement can fail, which leaves nothing to command.
        if (tri == null) {
            return;
        }
        Vec3 start = player.getEyePosition();
        Vec3 end = start.add(player.getLookAngle().scale(TARGET_COMMAND_RANGE));
        HitResult blockHit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // A block hit shortens the ray, so entities behind walls cannot be picked.
        if (blockHit.getType() != HitResult.Type.MISS) {
            end = blockHit.getLocation();
        }
        double distanceSqr = start.distanceToSqr(end);
        // Box covering the whole ray from the player, grown by 1.25 so entities near the line are
        // candidates for the ray test.
        AABB search = player.getBoundingBox()
                .expandTowards(end.subtract(start))
                .inflate(1.25);
        // Captured copy because tri is reassigned above and the lambda needs an effectively final
        // variable; it keeps the Tri from targeting itself.
        Tri activeTri = tri;
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player,
                start,
                end,
                search,
                entity -> entity instanceof LivingEntity
                        && entity.isPickable()
                        && entity != activeTri,
                distanceSqr);
        // Both a hit and acceptance by commandTarget are required; a rejected target gets the same
        // feedback as a miss.
        if (hit != null && hit.getEntity() instanceof LivingEntity target && tri.commandTarget(target)) {
            // Re-read so the stored mode is written over the stack's latest data; the stack then
            // shows ACTIVE.
            data = getData(stack);
            data.putInt(MODE, Tri.ControlMode.ACTIVE.ordinal());
            setData(stack, data);
            player.sendOverlayMessage(Component.translatable("item.chroma.tri_staff.target", target.getDisplayName())
                    .withStyle(ChatFormatting.YELLOW));
            emitTargetCommand(level, player, target);
            playCommandSound(level, player, 1.85F);
        } else {
            emitNoTargetCommand(level, player, end);
            level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.32F, 0.92F);
        }
    }

    /**
     * Creates and places a new Tri for this staff, then records it on the stack. Returns null,
     * leaving the data untouched, if the entity cannot be created.
     */
    @Nullable
    private static Tri summon(ServerLevel level, Player player, ItemStack stack, CompoundTag data,
            @Nullable LivingEntity initialTarget) {
        UUID staffId = ensureStaffId(data);
        Tri tri = ModEntities.TRI.create(level, EntitySpawnReason.TRIGGERED);
        if (tri == null) {
            return null;
        }
        Vec3 look = player.getLookAngle();
        // Horizontal vector at right angles to the look direction. Example: looking along +x gives
        // (0, 0, 1), so the Tri appears 1.15 blocks to that side and 1.45 above the player's feet.
        Vec3 side = new Vec3(-look.z, 0.0, look.x).normalize();
        Vec3 spawn = player.position().add(side.scale(1.15)).add(0.0, 1.45, 0.0);
        tri.snapTo(spawn.x, spawn.y, spawn.z, player.getYRot(), 0.0F);
        // Bound before being added to the level, so the entity enters the world already owned,
        // linked and in the stored mode.
        tri.bindToStaff(player, staffId, readMode(data));
        // Restores stored health clamped to [1, max]; with max 24, a stored 30 becomes 24 and a
        // stored 0 becomes 1. Missing health means full health.
        tri.setHealth(Math.max(1.0F, Math.min(tri.getMaxHealth(), data.getFloatOr(HEALTH, tri.getMaxHealth()))));
        level.addFreshEntity(tri);
        // Targeting is done only after the entity is in the level.
        if (initialTarget != null) {
            tri.commandTarget(initialTarget);
        }
        // The owner name is written only here, so its presence tells the tooltip that the staff
        // has summoned before.
        data.putBoolean(DEPLOYED, true);
        data.putString(ENTITY_ID, tri.getUUID().toString());
        data.putFloat(HEALTH, tri.getHealth());
        data.putInt(MODE, tri.getControlMode().ordinal());
        data.putString(OWNER_NAME, player.getName().getString());
        setData(stack, data);
        emitSummonFeedback(level, player, tri);
        level.playSound(null, tri.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.9F, 1.7F);
        player.sendOverlayMessage(Component.translatable("item.chroma.tri_staff.summoned"));
        return tri;
    }

    /**
     * Marks the staff as holding its Tri again, keeping its health (at least 1) and mode. With
     * requireButtonRelease set, use and command clicks are blocked until releaseUseLatch runs.
     */
    public static void storeTri(ItemStack staff, Tri tri, boolean requireButtonRelease) {
        CompoundTag data = getData(staff);
        data.putBoolean(DEPLOYED, false);
        data.remove(ENTITY_ID);
        data.putFloat(HEALTH, Math.max(1.0F, tri.getHealth()));
        data.putInt(MODE, tri.getControlMode().ordinal());
        data.putBoolean(REQUIRE_USE_RELEASE, requireButtonRelease);
        setData(staff, data);
    }

    /**
     * Marks the Tri as gone, resetting stored health to 24 and clearing the latch; the stored mode
     * is kept.
     */
    public static void markTriDown(ItemStack staff) {
        CompoundTag data = getData(staff);
        data.putBoolean(DEPLOYED, false);
        data.remove(ENTITY_ID);
        data.putFloat(HEALTH, 24.0F);
        data.putBoolean(REQUIRE_USE_RELEASE, false);
        setData(staff, data);
    }

    /**
     * Clears the latch on every staff in the inventory, writing back only stacks that had it set.
     */
    public static void releaseUseLatch(Player player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.getItem() instanceof TriStaffItem) {
                CompoundTag data = getData(stack);
                if (data.getBooleanOr(REQUIRE_USE_RELEASE, false)) {
                    data.putBoolean(REQUIRE_USE_RELEASE, false);
                    setData(stack, data);
                }
            }
        }
    }

    /**
     * Returns the first staff in inventory slot order whose stored id matches, or ItemStack.EMPTY
     * when none does.
     */
    public static ItemStack findBoundStaff(Player player, UUID staffId) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.getItem() instanceof TriStaffItem && isBoundTo(stack, staffId)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    public static boolean isBoundTo(ItemStack stack, @Nullable UUID staffId) {
        if (staffId == null || !(stack.getItem() instanceof TriStaffItem)) {
            return false;
        }
        // A staff without an id yields the empty string, which never matches a UUID string, so it
        // is never bound.
        String id = getData(stack).getStringOr(STAFF_ID, "");
        return staffId.toString().equals(id);
    }

    private static boolean isOwnedTri(Tri tri, Player player, UUID staffId) {
        return tri.isOwnedBy(player) && staffId.equals(tri.getStaffId());
    }

    /**
     * All conditions must hold: a loaded Tri in the player's level, owned by this player and
     * staff, within STAFF_LINK_RANGE, and not dissolving.
     */
    private static boolean isInLinkRange(@Nullable Tri tri, ServerLevel level, Player player, UUID staffId) {
        return tri != null
                && tri.level() == level
                && isOwnedTri(tri, player, staffId)
                && tri.distanceToSqr(player) <= STAFF_LINK_RANGE * STAFF_LINK_RANGE
                && !tri.isDissolving();
    }

    /**
     * Dissolves the old Tri (after saving its health) and summons a fresh one at the player.
     * Returns null if summoning fails, leaving the staff undeployed.
     */
    @Nullable
    private static Tri replaceLostTri(ServerLevel level, Player player, ItemStack stack, CompoundTag data,
            @Nullable Tri oldTri) {
        if (oldTri != null) {
            data.putFloat(HEALTH, Math.max(1.0F, oldTri.getHealth()));
            oldTri.beginDissolve();
        }
        // Written to the stack before summon, which reads its own copy and would otherwise see the
        // old DEPLOYED flag and entity id.
        data.putBoolean(DEPLOYED, false);
        data.remove(ENTITY_ID);
        setData(stack, data);
        Tri replacement = summon(level, player, stack, getData(stack), null);
        if (replacement != null) {
            player.sendOverlayMessage(Component.translatable("item.chroma.tri_staff.relinked")
                    .withStyle(ChatFormatting.AQUA));
        }
        return replacement;
    }

    /**
     * True only when this staff is the one with the given id, is deployed, and its recorded entity
     * is entityId.
     */
    public static boolean referencesActiveTri(ItemStack stack, @Nullable UUID staffId, UUID entityId) {
        if (!isBoundTo(stack, staffId)) {
            return false;
        }
        CompoundTag data = getData(stack);
        return data.getBooleanOr(DEPLOYED, false)
                && entityId.toString().equals(data.getStringOr(ENTITY_ID, ""));
    }

    @Nullable
    private static Tri findLoadedTri(ServerLevel currentLevel, CompoundTag data) {
        String value = data.getStringOr(ENTITY_ID, "");
        if (value.isEmpty()) {
            return null;
        }
        UUID uuid;
        try {
            uuid = UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
        // Every server level is searched, so a Tri in another dimension is still found;
        // isInLinkRange then rejects it by level.
        for (ServerLevel level : currentLevel.getServer().getAllLevels()) {
            Entity entity = level.getEntity(uuid);
            if (entity instanceof Tri tri && tri.isAlive()) {
                return tri;
            }
        }
        return null;
    }

    /**
     * Returns the staff's id, creating one when it is missing or malformed. Changes only the given
     * tag; callers must setData for it to persist.
     */
    private static UUID ensureStaffId(CompoundTag data) {
        String value = data.getStringOr(STAFF_ID, "");
        if (!value.isEmpty()) {
            try {
                return UUID.fromString(value);
            } catch (IllegalArgumentException ignored) {
                // malformed id: fall through and assign a fresh one
            }
        }
        UUID id = UUID.randomUUID();
        data.putString(STAFF_ID, id.toString());
        // A new id also resets the link state, so stale DEPLOYED, mode or health from a bad tag
        // are not trusted.
        data.putBoolean(DEPLOYED, false);
        data.putInt(MODE, Tri.ControlMode.PASSIVE.ordinal());
        data.putFloat(HEALTH, 24.0F);
        return id;
    }

    /**
     * Any stored value other than ACTIVE's ordinal, including a missing key, reads as PASSIVE.
     */
    private static Tri.ControlMode readMode(CompoundTag data) {
        return data.getIntOr(MODE, 0) == Tri.ControlMode.ACTIVE.ordinal()
                ? Tri.ControlMode.ACTIVE
                : Tri.ControlMode.PASSIVE;
    }

    /**
     * Always returns a separate tag, so edits have no effect until passed to setData.
     */
    private static CompoundTag getData(ItemStack stack) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        return custom == null || custom.isEmpty() ? new CompoundTag() : custom.copyTag();
    }

    private static void setData(ItemStack stack, CompoundTag data) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
    }

    private static void playCommandSound(ServerLevel level, Player player, float pitch) {
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 0.7F, pitch);
    }

    /**
     * Approximate world position of the staff in the player's hand, used as the origin of feedback
     * particles.
     */
    private static Vec3 staffHandPosition(Player player) {
        Vec3 look = player.getLookAngle().normalize();
        // Cross product with up gives the player's right. Example: look (1, 0, 0) gives (0, 0, 1).
        // Looking straight up or down makes it near zero, hence the x-axis fallback.
        Vec3 right = look.cross(new Vec3(0.0, 1.0, 0.0));
        if (right.lengthSqr() < 0.001) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        // The hand in use wins; otherwise the off hand is chosen only when the main hand has no
        // staff, matching handleCommandClick's preference.
        InteractionHand hand = player.isUsingItem()
                ? player.getUsedItemHand()
                : player.getOffhandItem().getItem() instanceof TriStaffItem
                        && !(player.getMainHandItem().getItem() instanceof TriStaffItem)
                        ? InteractionHand.OFF_HAND
                        : InteractionHand.MAIN_HAND;
        // Main hand sits 0.28 to the right, off hand 0.28 to the left, both 0.5 ahead and 0.32
        // below the eyes.
        double side = hand == InteractionHand.OFF_HAND ? -0.28 : 0.28;
        return player.getEyePosition()
                .add(look.scale(0.5))
                .add(right.normalize().scale(side))
                .add(0.0, -0.32, 0.0);
    }

    /**
     * Three motes 120° apart orbit the hand, widening as the hold progresses. Example: usedTicks 6
     * gives progress 0.5 and radius 0.10 + 0.5 × 0.17 = 0.185.
     */
    private static void emitRecallCharge(ServerLevel level, Player player, int usedTicks) {
        Vec3 hand = staffHandPosition(player);
        double progress = Math.min(1.0, usedTicks / (double) RECALL_HOLD_TICKS);
        double angle = usedTicks * 0.72;
        double radius = 0.10 + progress * 0.17;
        DustParticleOptions softGreen = new DustParticleOptions(0x54F59A, 0.72F + (float) progress * 0.25F);
        DustParticleOptions paleGold = new DustParticleOptions(0xFFF08A, 0.58F);
        for (int i = 0; i < 3; i++) {
            double phase = angle + i * Math.PI * 2.0 / 3.0;
            Vec3 point = hand.add(Math.cos(phase) * radius, Math.sin(phase * 0.72) * 0.07 + progress * 0.04,
                    Math.sin(phase) * radius);
            level.sendParticles(i == 0 ? paleGold : softGreen, point.x, point.y, point.z,
                    1, 0.006, 0.006, 0.006, 0.0);
        }
        // Called only for even ticks below 12, so this chime plays only at tick 8.
        if (usedTicks > 0 && usedTicks % 8 == 0) {
            level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 0.18F, 1.25F + (float) progress * 0.55F);
        }
    }

    /**
     * Flat ring of 18 green motes around the hand, with a slight vertical wave.
     */
    private static void emitRecallRelease(ServerLevel level, Player player) {
        Vec3 hand = staffHandPosition(player);
        DustParticleOptions green = new DustParticleOptions(0x3BFF8A, 1.05F);
        for (int i = 0; i < 18; i++) {
            double angle = i * Math.PI * 2.0 / 18.0;
            double radius = 0.27;
            Vec3 point = hand.add(Math.cos(angle) * radius, Math.sin(angle * 2.0) * 0.08,
                    Math.sin(angle) * radius);
            level.sendParticles(green, point.x, point.y, point.z, 1, 0.01, 0.01, 0.01, 0.0);
        }
    }

    /**
     * Line of motes from the staff to a point 58% up the target, then a ring around it.
     */
    private static void emitTargetCommand(ServerLevel level, Player player, LivingEntity target) {
        Vec3 start = staffHandPosition(player);
        Vec3 end = target.position().add(0.0, target.getBbHeight() * 0.58, 0.0);
        Vec3 delta = end.subtract(start);
        // About one mote per 0.55 blocks, clamped to 8–34 steps. Example: 11 blocks gives ceil(20)
        // = 20 steps, i.e. 21 motes, every fifth one gold.
        int steps = Math.min(34, Math.max(8, (int) Math.ceil(delta.length() / 0.55)));
        DustParticleOptions green = new DustParticleOptions(0x4CFF91, 0.86F);
        DustParticleOptions gold = new DustParticleOptions(0xFFF36B, 0.68F);
        for (int i = 0; i <= steps; i++) {
            double progress = i / (double) steps;
            Vec3 point = start.add(delta.scale(progress));
            sendFeedbackParticle(level, player, i % 5 == 0 ? gold : green, point,
                    1, 0.008, 0.008, 0.008, 0.0);
        }
        // Ring at least 0.42 wide, larger for wide targets.
        double radius = Math.max(0.42, target.getBbWidth() * 0.64);
        for (int i = 0; i < 16; i++) {
            double angle = i * Math.PI * 2.0 / 16.0;
            Vec3 point = end.add(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
            sendFeedbackParticle(level, player, green, point, 1, 0.01, 0.01, 0.01, 0.0);
        }
    }

    /**
     * Shows a missed command: a pale trail toward the ray's end point and a small ring there.
     */
    private static void emitNoTargetCommand(ServerLevel level, Player player, Vec3 hitPoint) {
        Vec3 start = staffHandPosition(player);
        Vec3 delta = hitPoint.subtract(start);
        double length = delta.length();
        // The trail is cut to 10 blocks, but the ring below is still drawn at the real hit point.
        Vec3 end = length > 10.0 ? start.add(delta.normalize().scale(10.0)) : hitPoint;
        Vec3 shortDelta = end.subtract(start);
        DustParticleOptions pale = new DustParticleOptions(0xC8D8CB, 0.62F);
        DustParticleOptions gold = new DustParticleOptions(0xEEDC76, 0.68F);
        // About one mote per 0.8 blocks, never fewer than 5 steps.
        int steps = Math.max(5, (int) Math.ceil(shortDelta.length() / 0.8));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.add(shortDelta.scale(i / (double) steps));
            sendFeedbackParticle(level, player, pale, point, 1, 0.006, 0.006, 0.006, 0.0);
        }
        for (int i = 0; i < 10; i++) {
            double angle = i * Math.PI * 2.0 / 10.0;
            // Ring lies in the x–y plane, so its look depends on the viewing direction.
            Vec3 point = hitPoint.add(Math.cos(angle) * 0.18, Math.sin(angle) * 0.18, 0.0);
            sendFeedbackParticle(level, player, i % 2 == 0 ? gold : pale, point, 1, 0.008, 0.008, 0.008, 0.0);
        }
    }

    private static void sendFeedbackParticle(
            ServerLevel level,
            Player player,
            ParticleOptions particle,
            Vec3 point,
            int count,
            double dx,
            double dy,
            double dz,
            double speed) {
        // For a server player, particles go only to that player with both visibility flags set;
        // otherwise they are broadcast to the level.
        if (player instanceof ServerPlayer serverPlayer) {
            level.sendParticles(serverPlayer, particle, true, true,
                    point.x, point.y, point.z, count, dx, dy, dz, speed);
        } else {
            level.sendParticles(particle, point.x, point.y, point.z,
                    count, dx, dy, dz, speed);
        }
    }

    /**
     * Red ring for ACTIVE, blue for PASSIVE, around the player at chest height, plus a burst on
     * the Tri when one exists.
     */
    private static void emitModeFeedback(ServerLevel level, Player player, @Nullable Tri tri, Tri.ControlMode mode) {
        int color = mode == Tri.ControlMode.ACTIVE ? 0xFF5A72 : 0x65B8FF;
        DustParticleOptions dust = new DustParticleOptions(color, 0.82F);
        Vec3 center = player.position().add(0.0, 1.1, 0.0);
        for (int i = 0; i < 14; i++) {
            double angle = i * Math.PI * 2.0 / 14.0;
            Vec3 point = center.add(Math.cos(angle) * 0.54, Math.sin(angle * 2.0) * 0.08,
                    Math.sin(angle) * 0.54);
            level.sendParticles(dust, point.x, point.y, point.z, 1, 0.01, 0.01, 0.01, 0.0);
        }
        if (tri != null) {
            level.sendParticles(dust, tri.getX(), tri.getY(0.55), tri.getZ(), 8, 0.22, 0.22, 0.22, 0.015);
        }
    }

    /**
     * Straight line of 15 motes from the staff to the new Tri's middle, then a burst there.
     */
    private static void emitSummonFeedback(ServerLevel level, Player player, Tri tri) {
        Vec3 start = staffHandPosition(player);
        Vec3 end = tri.position().add(0.0, tri.getBbHeight() * 0.5, 0.0);
        Vec3 delta = end.subtract(start);
        DustParticleOptions green = new DustParticleOptions(0x4BFF91, 0.95F);
        for (int i = 0; i <= 14; i++) {
            Vec3 point = start.add(delta.scale(i / 14.0));
            level.sendParticles(green, point.x, point.y, point.z, 1, 0.012, 0.012, 0.012, 0.0);
        }
        level.sendParticles(green, end.x, end.y, end.z, 14, 0.25, 0.25, 0.25, 0.02);
    }

    /**
     * A staff that has never summoned shows only the generic line; otherwise it shows health,
     * owner, status and mode from the stored data.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, tooltip, flag);
        CompoundTag data = getData(stack);
        boolean deployed = data.getBooleanOr(DEPLOYED, false);
        Tri.ControlMode mode = readMode(data);
        float health = data.getFloatOr(HEALTH, 24.0F);
        String owner = data.getStringOr(OWNER_NAME, "");
        if (owner.isEmpty()) {
            tooltip.accept(Component.literal("Controls ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal("Tri").withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(" Pet").withStyle(ChatFormatting.GRAY)));
            return;
        }
        // Locale.ROOT keeps one decimal with a dot regardless of the client locale, e.g. 24.0.
        tooltip.accept(Component.translatable("item.chroma.tri_staff.health",
                Component.literal(String.format(Locale.ROOT, "%.1f", health)).withStyle(ChatFormatting.GREEN))
                .withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("item.chroma.tri_staff.owner",
                Component.literal(owner).withStyle(ChatFormatting.AQUA))
                .withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("item.chroma.tri_staff.status",
                Component.translatable(deployed ? "item.chroma.tri_staff.status_deployed"
                                : "item.chroma.tri_staff.status_stored")
                        .withStyle(deployed ? ChatFormatting.GREEN : ChatFormatting.GOLD))
                .withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("item.chroma.tri_staff.mode",
                Component.translatable(mode == Tri.ControlMode.ACTIVE
                                ? "item.chroma.tri_staff.mode_value_active"
                                : "item.chroma.tri_staff.mode_value_passive")
                        .withStyle(mode == Tri.ControlMode.ACTIVE ? ChatFormatting.RED : ChatFormatting.BLUE))
                .withStyle(ChatFormatting.GRAY));
    }
}
