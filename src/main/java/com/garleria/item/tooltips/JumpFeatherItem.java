package com.garleria.item.tooltips;

import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class JumpFeatherItem extends Item {

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, tooltipDisplay, tooltip, type);
        tooltip.accept(Component.translatable("item.chroma.leap_feather_desc").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Keyed by UUID, which players keep, so entries are in practice dropped only when the key
     * object itself becomes unreachable.
     */
    private static final WeakHashMap<UUID, Boolean> USED_SINCE_GROUND = new WeakHashMap<>();
    /** Tracks whether the user actually left the ground after a feather use. Prevents self-clear after right-click. */
    private static final WeakHashMap<UUID, Boolean> WAS_AIRBORNE_SINCE_USE = new WeakHashMap<>();
    private static final WeakHashMap<UUID, Long> LAST_USE_TICK = new WeakHashMap<>();
    private static final WeakHashMap<UUID, Integer> FALL_GRACE_TICKS = new WeakHashMap<>();

    /** Upward velocity after use (blocks/tick). */
    private static final double Y_BOOST = 0.60;
    /** Forward glide from look vector (blocks/tick). Snowball-ish. */
    private static final double XZ_BOOST = 0.32;
    /** Small debounce so you can't spam-consume in the same moment. */
    private static final int DEBOUNCE_TICKS = 6;
    /** Prevent fall damage right after boost ~= 1.25s. */
    private static final int FALL_GRACE_AFTER_BOOST = 25;

    public JumpFeatherItem(Properties settings) {
        super(settings);
    }

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        if (world.isClientSide()) return InteractionResult.SUCCESS;
        if (!(world instanceof net.minecraft.server.level.ServerLevel sw)) return InteractionResult.FAIL;

        UUID id = user.getUUID();
        // One use per airborne stretch: the lock is lifted in inventoryTick only after the player
        // has left the ground and landed again.
        if (USED_SINCE_GROUND.getOrDefault(id, false)) return InteractionResult.FAIL;

        long now = sw.getGameTime();
        // The default makes the first use pass: now - (-7) is always at least 7, above the 6-tick
        // debounce.
        long last = LAST_USE_TICK.getOrDefault(id, -DEBOUNCE_TICKS - 1L);
        if (now - last < DEBOUNCE_TICKS) return InteractionResult.FAIL;

        // --- Snowball-style forward+up boost ---
        Vec3 v = user.getDeltaMovement();
        // Normalized so XZ_BOOST sets the push size; looking straight up or down gives little
        // horizontal push.
        Vec3 look = user.getViewVector(1.0f).normalize();

        // Keep a stronger upward velocity, otherwise lift to Y_BOOST
        double newY = Math.max(v.y, Y_BOOST);

        // Add a small forward push based on look vector (snowball feel)
        double newX = v.x + look.x * XZ_BOOST;
        // Horizontal boost adds to current motion, so repeated runs keep momentum, while vertical
        // uses max and never slows a faster rise.
        double newZ = v.z + look.z * XZ_BOOST;

        user.setDeltaMovement(newX, newY, newZ);
        // Ensure clients get movement sync
        user.needsSync = true;
        if (user instanceof net.minecraft.server.level.ServerPlayer sp) {
            // The motion packet is sent directly so the mover's own client applies the boost at
            // once.
            sp.connection.send(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(sp));
        }

        // Clear fall distance & add brief fall-damage grace
        user.fallDistance = 0.0;

        // VFX/SFX
        sw.playSound(null, user.getX(), user.getY(), user.getZ(),
                SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 0.7f, 1.1f);
        spawnBoostParticles(sw, user, look);

        // Durability (consume feather on use)
        EquipmentSlot slot = (hand == InteractionHand.MAIN_HAND) ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
        Item before = stack.getItem();
        // If the damage breaks the stack, the Item type is captured beforehand because the emptied
        // stack no longer reports it.
        stack.hurtAndBreak(1, user, slot);
        if (stack.isEmpty()) {
            user.onEquippedItemBroken(before, slot);
        }

        // Lock until landing (inventoryTick clears on ground)
        USED_SINCE_GROUND.put(id, true);
        // Set false because the player may still be on the ground this tick; otherwise the next
        // tick's landing check would clear the lock at once.
        WAS_AIRBORNE_SINCE_USE.put(id, false); // not airborne yet — don't self-clear this tick
        LAST_USE_TICK.put(id, now);
        FALL_GRACE_TICKS.put(id, FALL_GRACE_AFTER_BOOST);
        // The cooldown mirrors the server debounce on the client.
        user.getCooldowns().addCooldown(stack, DEBOUNCE_TICKS);

        return InteractionResult.CONSUME;
    }

    private static void spawnBoostParticles(net.minecraft.server.level.ServerLevel sw, Player user, Vec3 look) {
        // Low-count particles
        // Puff under feet
        for (int i = 0; i < 10; i++) {
            double ox = (sw.getRandom().nextDouble() - 0.5) * 0.5;
            double oy = sw.getRandom().nextDouble() * 0.3;
            double oz = (sw.getRandom().nextDouble() - 0.5) * 0.5;
            sw.sendParticles(
                    ParticleTypes.CLOUD,
                    user.getX() + ox, user.getY() + 0.2 + oy, user.getZ() + oz,
                    1, 0.0, 0.0, 0.0, 0.0
            );
        }



        // A tiny streak behind the player, opposite the look dir
        Vec3 back = look.scale(-0.22);
        double px = user.getX();
        double py = user.getY() + 0.2;
        double pz = user.getZ();
        for (int s = 0; s < 5; s++) {
            px += back.x;
            // The first puff sits at foot height and each later one drops 0.015, giving a short
            // trailing streak.
            py += (s == 0 ? 0.0 : -0.015);
            pz += back.z;
            sw.sendParticles(ParticleTypes.SNOWFLAKE, px, py, pz, 2, 0.015, 0.015, 0.015, 0.0);
        }
    }

    @Override
    public void inventoryTick(ItemStack stack, net.minecraft.server.level.ServerLevel world, net.minecraft.world.entity.Entity entity, EquipmentSlot slot) {
        if (entity instanceof Player player) {
            UUID id = player.getUUID();

            // Tick down fall grace
            int grace = FALL_GRACE_TICKS.getOrDefault(id, 0);
            // The grace countdown runs only while a feather is in the inventory, since this tick
            // runs per carried stack.
            if (grace > 0) {
                player.fallDistance = 0.0;
                FALL_GRACE_TICKS.put(id, --grace);
                // Landing ends the grace early, so fall damage resumes on the next fall.
                if (player.onGround() && WAS_AIRBORNE_SINCE_USE.getOrDefault(id, false)) {
                    FALL_GRACE_TICKS.put(id, 0);
                }
            }

            // Track that the user has actually left the ground since using the feather
            if (USED_SINCE_GROUND.getOrDefault(id, false) && !player.onGround()) {
                WAS_AIRBORNE_SINCE_USE.put(id, true);
            }

            // Clear "used" state only when the player was airborne and has now landed
            if (USED_SINCE_GROUND.getOrDefault(id, false)
                    && WAS_AIRBORNE_SINCE_USE.getOrDefault(id, false)
                    && player.onGround()) {
                USED_SINCE_GROUND.put(id, false);
                WAS_AIRBORNE_SINCE_USE.put(id, false);
            }
        }
        // With several feathers held this body runs once per stack each tick, so grace counts down
        // faster.
        super.inventoryTick(stack, world, entity, slot);
    }
}
