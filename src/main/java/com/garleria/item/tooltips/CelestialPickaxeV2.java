/*
 * A pickaxe that stores an ultimate charge in the stack's custom data. Each block mined on the
 * server adds charge based on the block's hardness and on whether it drops experience, capped at
 * 120. Right-clicking at full charge resets it to zero and digs a 3×3 tunnel up to 8 blocks along
 * the player's horizontal facing, then plays particles, a sound and a chat summary. Every charge
 * change follows the same order: copy the custom data, edit the copy, then write it back onto the
 * stack. The tooltip reads the same value to draw a 12-segment progress bar.
 */
package com.garleria.item.tooltips;

import com.garleria.Chroma;

import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.state.BlockState;

public class CelestialPickaxeV2 extends Item {
    /**
     * One shared generator supplies the random offsets for all mining and ultimate particle
     * effects.
     */
    private static final Random RANDOM = new Random();

    // --- NBT-Key für Ulti-Ladung ---
    private static final String NBT_ULTI_CHARGE = "UltiCharge";

    // --- Ulti-Aufladungs-Konfiguration ---
    /** Maximale Punkte für eine voll geladene Ulti */
    private static final int ULTI_MAX_CHARGE = 120;

    /**
     * The material, attack damage and attack speed keep the values passed to the constructor. The
     * same values also configure the pickaxe properties.
     */
    private final ToolMaterial material;
    private final float attackDamage;
    private final float attackSpeed;

    // Konstruktor setzt pickaxe(...) auf den übergebenen Properties
    public CelestialPickaxeV2(ToolMaterial material, float attackDamage, float attackSpeed, Properties settings) {
        // pickaxe(...) applies the material's tool behaviour and attack values to the Properties
        // before they reach the Item constructor.
        super(settings.pickaxe(material, attackDamage, attackSpeed));
        this.material = material;
        this.attackDamage = attackDamage;
        this.attackSpeed = attackSpeed;
    }

    /**
     * Registriert die Spitzhacke unter chroma:&lt;name&gt;.
     */
    public static Item registerPickaxe(String name, ToolMaterial material, float attackDamage, float attackSpeed) {
        // Items registered here live in the "chroma" namespace, so the name "celestial_pickaxe"
        // becomes chroma:celestial_pickaxe.
        Identifier id = Identifier.fromNamespaceAndPath("chroma", name);
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);

        // The registry key is set on the Properties before the item is built, and the item is then
        // registered under that same key.
        Properties settings = new Properties().setId(key);
        return Registry.register(
                BuiltInRegistries.ITEM,
                key,
                new CelestialPickaxeV2(material, attackDamage, attackSpeed, settings)
        );
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level world, BlockState state, BlockPos pos, LivingEntity miner) {
        // Charge and particles change only on the server, so mining is counted once and never on
        // the client as well.
        if (!world.isClientSide()) {
            // Ladung hochsetzen basierend auf "härte" des Blocks / XP
            addUltiCharge(stack, world, state, pos, miner);

            // Partikeleffekt
            if (world instanceof ServerLevel serverWorld) {
                double x = pos.getX() + 0.5;
                double y = pos.getY() + 0.5;
                double z = pos.getZ() + 0.5;

                // The loop draws 15 random offsets, but only iterations 0, 3, 6, 9 and 12 send a
                // particle, so five celestial particles appear per block.
                for (int i = 0; i < 15; i++) {
                    double offsetX = RANDOM.nextDouble() * 0.6 - 0.3;
                    double offsetY = RANDOM.nextDouble() * 0.6 - 0.3;
                    double offsetZ = RANDOM.nextDouble() * 0.6 - 0.3;

                    if (i % 3 == 0) {
                        serverWorld.sendParticles(
                                Chroma.CELESTIAL_PARTICLE,
                                x + offsetX,
                                y + offsetY,
                                z + offsetZ,
                                1,
                                0.0,
                                0.0,
                                0.0,
                                0.05
                        );
                    }
                }

                // bei "harten" Blöcken ein bisschen stärker
                float blockHardness = state.getDestroySpeed(world, pos);
                // Only blocks with hardness above 10 get the extra effect: five bursts of 20
                // ominous-spawning particles each, at speed 2.0.
                if (blockHardness > 10.0f) {
                    for (int i = 0; i < 5; i++) {
                        double offsetX = RANDOM.nextDouble() * 0.6 - 0.3;
                        double offsetY = RANDOM.nextDouble() * 0.6 - 0.3;
                        double offsetZ = RANDOM.nextDouble() * 0.6 - 0.3;

                        serverWorld.sendParticles(
                                ParticleTypes.OMINOUS_SPAWNING,
                                x + offsetX, y + offsetY, z + offsetZ,
                                20,    // count (int)
                                0.0, 0.0, 0.0, // dx, dy, dz = 0
                                2.0  // speed (double)
                        );
                    }
                }

            }
        }

        // The parent's result and behaviour are kept on both sides.
        return super.mineBlock(stack, world, state, pos, miner);
    }

    // ===========================
    //  Ulti-Ladung
    // ===========================

    private void addUltiCharge(ItemStack stack, Level world, BlockState state, BlockPos pos, LivingEntity miner) {
        // The tag is a copy of the stored data, so the change below takes effect only through
        // setCustomData.
        CompoundTag data = getOrCreateCustomData(stack);
        int before = readIntOrDefault(data, NBT_ULTI_CHARGE, 0);

        int gain = calculateChargeGain(state, world, pos);
        // The charge is clamped at the cap. For example, 118 plus a gain of 6 stores 120, not 124.
        int after = Math.min(ULTI_MAX_CHARGE, before + gain);

        data.putInt(NBT_ULTI_CHARGE, after);
        // Writes the updated copy back onto the stack. Without this the new charge would be lost.
        setCustomData(stack, data);

        // Rückmeldung wenn voll geladen
        if (after >= ULTI_MAX_CHARGE && before < ULTI_MAX_CHARGE && miner instanceof Player player) {
            // The message fires only on the mine that crosses the cap. Later mines leave both
            // before and after at 120, so it does not repeat.
            player.sendSystemMessage(
                    Component.literal("Die himmlische Energie deiner Spitzhacke ist vollständig aufgeladen!")
                            .withStyle(ChatFormatting.AQUA)
            );

        }
    }

    /**
     * Berechnet, wie viel Ladung ein Block bringt.
     */
    private int calculateChargeGain(BlockState state, Level world, BlockPos pos) {
        // Gains range from 1 to 6. A block below hardness 3 gives 1, hardness 3 gives 2, and
        // hardness 5 or more gives 3, plus 3 if the block drops experience. Filling the bar
        // therefore takes between 20 and 120 mined blocks.
        int gain = 1; // Basis-Ladung pro Abbau

        float hardness = state.getDestroySpeed(world, pos);

        if (hardness >= 3.0f) {
            gain += 1;
        }
        if (hardness >= 5.0f) {
            gain += 1;
        }

        // Blöcke die XP droppen (z.B. Erze) geben extra Ladung
        if (state.getBlock() instanceof DropExperienceBlock) {
            gain += 3;
        }

        return gain;
    }

    // ===========================
    //  Ulti-Aktivierung
    // ===========================

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);

        // Everything below runs on the server only. The client passes at once, so it never reads
        // or changes the charge.
        if (world.isClientSide()) {
            return InteractionResult.PASS;
        }

        CompoundTag data = getOrCreateCustomData(stack);
        int charge = readIntOrDefault(data, NBT_ULTI_CHARGE, 0);

        if (charge < ULTI_MAX_CHARGE) {
            // The percentage is rounded from the real ratio. A charge of 45 gives 45/120 = 0.375,
            // shown as 38%.
            int percent = (int) Math.round((charge / (double) ULTI_MAX_CHARGE) * 100.0);

            user.sendSystemMessage(
                    Component
                            .literal("Die Ulti ist noch nicht vollständig geladen ("
                                    + percent + "%).")
                            .withStyle(ChatFormatting.GRAY)
            );

            // A partial charge is left untouched and the click is passed on.
            return InteractionResult.PASS;
        }

        // Ladung zurücksetzen
        data.putInt(NBT_ULTI_CHARGE, 0);
        // The reset is written before the tunnel is dug, so the charge is spent even when nothing
        // turns out to be breakable.
        setCustomData(stack, data);

        // Returns how many blocks were actually destroyed, which decides between the success
        // effects and the fizzle message.
        int broken = performCelestialMining(world, user, stack);

        // VFX / SFX
        if (broken > 0) {
            if (world instanceof ServerLevel serverWorld) {
                double cx = user.getX();
                double cy = user.getY() + user.getBbHeight() / 2.0;
                double cz = user.getZ();

                // Draws a ring of 80 end-rod particles at evenly spaced angles of 2π·i/80. Each
                // sits 2.0 to 2.5 blocks from the player at half body height.
                for (int i = 0; i < 80; i++) {
                    double angle = 2.0 * Math.PI * i / 80.0;
                    double radius = 2.0 + RANDOM.nextDouble() * 0.5;
                    double ox = Math.cos(angle) * radius;
                    double oz = Math.sin(angle) * radius;

                    serverWorld.sendParticles(
                            ParticleTypes.END_ROD,
                            cx + ox,
                            cy,
                            cz + oz,
                            1,
                            0.0, 0.1, 0.0,
                            0.0
                    );
                }
            }

            // Server-seitig: null, damit auch der Spieler selbst den Sound hört
            world.playSound(
                    null,
                    user.blockPosition(),
                    SoundEvents.TRIDENT_THUNDER.value(),
                    SoundSource.PLAYERS,
                    1.0f,
                    1.2f
            );

            user.sendSystemMessage(
                    Component
                            .literal("✦ Celestial Quarry entfesselt – " + broken + " Blöcke pulverisiert!")
                            .withStyle(ChatFormatting.GOLD)
            );
        } else {
            user.sendSystemMessage(
                    Component
                            .literal("Die Energie verpufft im Nichts – keine geeigneten Blöcke in Reichweite.")
                            .withStyle(ChatFormatting.DARK_GRAY)
            );
        }

        // The swing animation plays and SUCCESS is returned whether or not any block broke.
        user.swing(hand);
        return InteractionResult.SUCCESS;
    }

    /**
     * Gräbt einen 3×3-Tunnel über bis zu 8 Blöcke nach vorne.
     *
     * @return Anzahl tatsächlich zerstörter Blöcke.
     */
    private int performCelestialMining(Level world, Player user, ItemStack stack) {
        // Counts only positions whose destroyBlock call returned true. Skipped or failed positions
        // are not counted.
        int broken = 0;

        // The tunnel rows cover the block below the feet, the feet level and the level above,
        // because dy runs from -1 to +1 around this position.
        BlockPos origin = user.blockPosition(); // wir starten in Fußhöhe
        Direction dir = user.getDirection();    // horizontale Blickrichtung

        // Tunnel-Parameter
        int range = 8;   // Blöcke nach vorne
        int halfSize = 1;   // 1 → 3×3 (Breite/Höhe: -1..+1)

        // Returns 0 when the level is not a ServerLevel, which the caller reports as "no suitable
        // blocks".
        if (!(world instanceof ServerLevel serverWorld)) {
            // nur serverseitig
            return 0;
        }

        // Depth starts at 1, so the player's own column is never dug. The loops visit at most 8 ×
        // 3 × 3 = 72 positions.
        for (int depth = 1; depth <= range; depth++) {
            for (int dy = -halfSize; dy <= halfSize; dy++) {
                for (int side = -halfSize; side <= halfSize; side++) {
                    BlockPos target = getOffsetPos(origin, dir, depth, side, dy);
                    BlockState state = world.getBlockState(target);

                    // A position is skipped if the block fails canUltiBreak, if the player may not
                    // build at all, or if the server refuses interaction at that exact position.
                    // The build checks are repeated for every position.
                    if (!canUltiBreak(world, target, state) || !user.mayBuild() || !serverWorld.mayInteract(user, target)) {
                        continue;
                    }

                    // Block zerstören (mit Drops)
                    if (world.destroyBlock(target, true, user)) {
                        broken++;

                        // leichter Particle-Puff
                        serverWorld.sendParticles(
                                ParticleTypes.CRIT,
                                target.getX() + 0.5,
                                target.getY() + 0.1,
                                target.getZ() + 0.5,
                                4,
                                0.15, 0.15, 0.15,
                                0.02
                        );
                    }
                }
            }
        }

        return broken;
    }

    /**
     * Maps tunnel-local coordinates to world coordinates. Facing NORTH with depth 2, side -1 and
     * dy 0 gives origin + (-1, 0, -2). For WEST and EAST, side moves along Z instead of X.
     */
    private BlockPos getOffsetPos(BlockPos origin, Direction dir, int depth, int side, int dy) {
        // "side" verschiebt links/rechts, "dy" hoch/runter
        BlockPos pos;
        switch (dir) {
            case NORTH -> pos = origin.offset(side, dy, -depth);
            case SOUTH -> pos = origin.offset(side, dy, depth);
            case WEST -> pos = origin.offset(-depth, dy, side);
            case EAST -> pos = origin.offset(depth, dy, side);
            // Any other direction is handled like SOUTH but with no sideways shift, so side is
            // ignored there.
            default -> pos = origin.offset(0, dy, depth);
        }
        return pos;
    }

    /**
     * Ultimativer Schutz:
     * - keine Luft
     * - keine unbreakables (hardness < 0)
     * - keine BlockEntities (Truhen, Schilder, Container, Maschinen, ...)
     */
    private boolean canUltiBreak(Level world, BlockPos pos, BlockState state) {
        // Air is excluded, so air positions inside the tunnel are neither destroyed nor counted.
        if (state.isAir()) {
            return false;
        }

        // unbreakables (Bedrock, Command Blocks, Barrier, ...)
        float hardness = state.getDestroySpeed(world, pos);
        // A negative destroy speed marks a block that cannot be broken, so it is skipped.
        if (hardness < 0.0f) {
            return false;
        }

        // Any block with a block entity is skipped, so containers and similar blocks keep their
        // contents.
        if (world.getBlockEntity(pos) != null) {
            return false;
        }

        return true;
    }

    // ===========================
    //  Tooltip
    // ===========================

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> tooltip,
            TooltipFlag type
    ) {
        // The tooltip only reads a copy and never writes it back, so viewing the item adds no data
        // component.
        CompoundTag data = getOrCreateCustomData(stack);
        int charge = readIntOrDefault(data, NBT_ULTI_CHARGE, 0);

        // Basis-Beschreibung
        tooltip.accept(Component.literal("✦ Celestial Quarry").withStyle(ChatFormatting.AQUA));
        tooltip.accept(Component.literal("Lädt sich beim Abbauen von Blöcken und Erzen auf.").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.literal("Bei voller Ladung: Rechtsklick → 3×3-Tunnel in Blickrichtung.").withStyle(ChatFormatting.DARK_GRAY));

        // Fortschrittsbalken
        MutableComponent bar = progressBar(charge, ULTI_MAX_CHARGE);
        tooltip.accept(
                Component.literal("Ulti-Aufladung: ")
                        .withStyle(ChatFormatting.DARK_AQUA)
                        .append(bar)
                        .append(Component.literal("  " + charge + "/" + ULTI_MAX_CHARGE)
                                .withStyle(ChatFormatting.WHITE))
        );

        // The extra gold line appears only when the stored charge has reached 120.
        if (charge >= ULTI_MAX_CHARGE) {
            tooltip.accept(Component.literal("Ulti bereit! Rechtsklick zum Aktivieren.").withStyle(ChatFormatting.GOLD));
        }

    }

    // ===========================
    //  Helfer: CustomData / NBT
    // ===========================

    private static CompoundTag getOrCreateCustomData(ItemStack stack) {
        // Returns a copy of the stored tag when one exists, so callers must write changes back
        // through setCustomData.
        CustomData comp = stack.get(DataComponents.CUSTOM_DATA);
        // A missing or empty component yields a fresh tag that is not yet attached to the stack.
        if (comp != null && !comp.isEmpty()) {
            return comp.copyTag();
        } else {
            return new CompoundTag();
        }
    }

    private static void setCustomData(ItemStack stack, CompoundTag data) {
        // Replaces the whole custom data component with the given tag.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
    }

    private static int readIntOrDefault(CompoundTag data, String key, int def) {
        // A missing key or a tag of another type, such as a long, falls back to the default.
        Tag el = data.get(key);
        if (el instanceof IntTag i) {
            return i.intValue();
        }
        return def;
    }

    // ===========================
    //  Fortschrittsbalken
    // ===========================

    private static MutableComponent progressBar(int have, int need) {
        int total = 12; // Anzahl der Segmente im Balken
        // Math.max guards against a need of zero, which would divide by zero.
        double ratio = (double) have / Math.max(1, need);
        // Rounds to the nearest segment and clamps to 0–12. Charge 45 gives 0.375 × 12 = 4.5,
        // which rounds to 5 filled segments. Out-of-range values cannot make repeat get a negative
        // count.
        int filled = Math.max(0, Math.min(total, (int) Math.round(ratio * total)));

        String filledStr = "■".repeat(filled);
        String emptyStr  = "□".repeat(total - filled);

        // Alles in einem MutableComponent aufbauen
        MutableComponent t = Component.empty();

        // Empty parts are skipped, so a full or an empty bar appends only one styled part.
        if (!filledStr.isEmpty()) {
            t = t.append(Component.literal(filledStr).withStyle(ChatFormatting.AQUA));
        }
        if (!emptyStr.isEmpty()) {
            t = t.append(Component.literal(emptyStr).withStyle(ChatFormatting.DARK_GRAY));
        }

        return t;
    }
}
