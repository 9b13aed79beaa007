/*
 * Spawn egg item whose tooltip reads the stack's stored entity data and adds a health line and an
 * owner line below the base tooltip. The hover-text method fetches the ENTITY_DATA component and
 * turns it into a CompoundTag, first through the typed class and otherwise through reflective
 * calls by method name. It falls back to a translated no-data line when nothing usable comes back.
 * The reflective helpers share one method lookup that walks the class hierarchy, and they turn any
 * failure into null rather than an exception.
 */
package com.garleria.item.tooltips;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.TypedEntityData;

/**
 * A custom spawn egg that shows the stored entity's health and owner in its tooltip.
 * The spawn type is also kept here so it can be read back.
 */
public class HuggyItem extends SpawnEggItem {

    /**
     * Holds the same type that the constructor hands to spawnEgg; in the shown code it is read
     * only through getSpawnType.
     */
    private final EntityType<? extends Mob> spawnType;

    /**
     * The type goes both into the item properties through spawnEgg and into spawnType, so the
     * egg's configured type and the stored field always match.
     */
    public HuggyItem(EntityType<? extends Mob> type, Properties settings) {
        super(settings.spawnEgg(type));
        this.spawnType = type;
    }

    /** Small accessor in case any client code needs the entity type. */
    public EntityType<? extends Mob> getSpawnType() {
        return spawnType;
    }


    /**
     * Health and owner lines come from the stack's own component data, so two eggs of this item
     * can show different values.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display,
                                Consumer<Component> out, TooltipFlag flag) {
        // The base lines are emitted first, so the health and owner lines always appear after
        // whatever the parent spawn egg adds.
        super.appendHoverText(stack, ctx, display, out, flag);

        // --- 1) Fetch and normalize ENTITY_DATA (supports mapping differences) ---
        Object rawEntityData = stack.get(DataComponents.ENTITY_DATA);

        // Without the component, only the translated no-data line is added and neither a health
        // line nor an owner line appears.
        if (rawEntityData == null) {
            out.accept(Component.translatable("item.chroma.huggy.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        // Null comes back when the component is neither the typed class nor exposes a method
        // yielding a CompoundTag.
        CompoundTag t = extractEntityDataTag(rawEntityData);

        // An empty tag is treated exactly like a missing component, so an egg carrying only an
        // entity id still shows the no-data line.
        if (t == null || t.isEmpty()) {
            out.accept(Component.translatable("item.chroma.huggy.nodata").withStyle(ChatFormatting.GRAY));
            return;
        }

        // --- 2) Read Health ---
        float hp = t.getFloatOr("Health", -1.0f);

        // --- 3) Read Owner (supports string UUID or a Most/Least compound tag) ---
        String ownerLabel = t.getStringOr("Owner", "");
        // An empty label means the Owner key is absent or not a string, so the code falls back to
        // an Owner compound with Most and Least long halves.
        if (ownerLabel.isEmpty()) {
            // When Owner is missing, or is a string, this gives an empty compound, and both halves
            // then read as 0.
            CompoundTag ownerTag = t.getCompoundOrEmpty("Owner");
            long most = ownerTag.getLongOr("Most", 0L), least = ownerTag.getLongOr("Least", 0L);
            // Both halves at zero leave the label empty. For example, Most=1 and Least=2 give the
            // label 00000000-0000-0001-0000-000000000002.
            if (most != 0 || least != 0) ownerLabel = new UUID(most, least).toString();
        }

        // --- 4) Render tooltip ---
        if (hp >= 0.0f) {
            // The -1 default marks a missing Health, so any negative value prints as unknown.
            // Locale.ROOT keeps a dot separator: 20 prints as 20.0 and 12.34 as 12.3.
            out.accept(Component.literal("Health: ")
                    .append(Component.literal(String.format(Locale.ROOT, "%.1f", hp)).withStyle(ChatFormatting.GREEN))
                    .withStyle(ChatFormatting.GRAY));
        } else {
            out.accept(Component.literal("Health: unknown").withStyle(ChatFormatting.DARK_GRAY));
        }

        // The label is either the stored Owner string or the UUID built from Most and Least,
        // whichever was found first.
        if (!ownerLabel.isEmpty()) {
            out.accept(Component.literal("Owner: ")
                    .append(Component.literal(ownerLabel).withStyle(ChatFormatting.AQUA))
                    .withStyle(ChatFormatting.GRAY));
        } else {
            out.accept(Component.literal("Owner: unknown").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * The typed path is tried first; the reflective result is accepted only if it really is a
     * CompoundTag, otherwise null tells the caller to show the no-data line.
     */
    private static CompoundTag extractEntityDataTag(Object rawEntityData) {
        // Best case: mapped variant.
        if (rawEntityData instanceof TypedEntityData<?> typed) {
            return typed.copyTagWithoutId();
        }

        // Otherwise try the known method names via reflection.
        Object tag = tryInvokeNoArgs(rawEntityData, "copyTagWithoutId");
        // The second name is tried only when the first is missing, threw, or returned null, since
        // tryInvokeNoArgs reports all three as null.
        if (tag == null) {
            tag = tryInvokeNoArgs(rawEntityData, "copyNbtWithoutId");
        }

        // A method with a matching name that returns some other type is rejected here rather than
        // cast.
        if (tag instanceof CompoundTag ct) {
            return ct;
        }

        return null;
    }

    private static Object unwrapEntityDataView(Object entityData) {
        Object cur = entityData;

        // Try to get the underlying tag/data object directly.
        Object direct = tryInvokeNoArgs(cur, "copyTagWithoutId");
        if (direct == null) direct = tryInvokeNoArgs(cur, "copyNbtWithoutId");
        if (direct == null) direct = tryInvokeNoArgs(cur, "copyTag");
        if (direct == null) direct = tryInvokeNoArgs(cur, "copyNbt");
        if (direct == null) direct = tryInvokeNoArgs(cur, "nbt");
        if (direct == null) direct = tryInvokeNoArgs(cur, "getNbt");
        if (direct == null) direct = tryInvokeNoArgs(cur, "tag");
        if (direct == null) direct = tryInvokeNoArgs(cur, "getTag");
        if (direct == null) direct = tryInvokeNoArgs(cur, "data");
        if (direct == null) direct = tryInvokeNoArgs(cur, "getData");
        if (direct != null) cur = direct;

        // If the result is still a wrapper, keep unwrapping a few levels.
        if (looksLikeNbtView(cur)) return cur;

        for (int i = 0; i < 5; i++) {
            Object next = tryInvokeNoArgs(cur, "copyTagWithoutId");
            if (next == null) next = tryInvokeNoArgs(cur, "copyNbtWithoutId");
            if (next == null) next = tryInvokeNoArgs(cur, "copyTag");
            if (next == null) next = tryInvokeNoArgs(cur, "copyNbt");
            if (next == null) next = tryInvokeNoArgs(cur, "nbt");
            if (next == null) next = tryInvokeNoArgs(cur, "getNbt");
            if (next == null) next = tryInvokeNoArgs(cur, "tag");
            if (next == null) next = tryInvokeNoArgs(cur, "getTag");
            if (next == null) next = tryInvokeNoArgs(cur, "data");
            if (next == null) next = tryInvokeNoArgs(cur, "getData");

            if (next == null || next == cur) break;
            cur = next;
            if (looksLikeNbtView(cur)) break;
        }

        return cur;
    }

    private static boolean looksLikeNbtView(Object o) {
        if (o == null) return false;
        return hasMethod(o.getClass(), "getFloat", String.class)
                || hasMethod(o.getClass(), "getLong", String.class)
                || hasMethod(o.getClass(), "getString", String.class)
                || hasMethod(o.getClass(), "getCompound", String.class)
                || hasMethod(o.getClass(), "getBoolean", String.class)
                || hasMethod(o.getClass(), "contains", String.class);
    }

    private static float getFloat(Object view, String key, float def) {
        Object r = tryInvokeOneArg(view, "getFloat", String.class, key);
        Float v = coerceOptionalNumberToFloat(r);
        if (v != null) return v;

        // fallback: if it's a CompoundTag
        if (view instanceof CompoundTag ct) {
            try {
                var opt = ct.getFloat(key);
                return opt.orElse(def);
            } catch (Throwable ignored) {
                try {
                    var m = ct.getClass().getMethod("getFloat", String.class);
                    Object rr = m.invoke(ct, key);
                    return (rr instanceof Number n) ? n.floatValue() : def;
                } catch (Throwable ignored2) {}
            }
        }

        return def;
    }

    private static String getString(Object view, String key, String def) {
        Object r = tryInvokeOneArg(view, "getString", String.class, key);
        String s = coerceOptionalToString(r);
        if (s != null) return s;

        if (view instanceof CompoundTag ct) {
            try {
                var opt = ct.getString(key);
                return opt.orElse(def);
            } catch (Throwable ignored) {
                try {
                    var m = ct.getClass().getMethod("getString", String.class);
                    Object rr = m.invoke(ct, key);
                    return (rr instanceof String ss) ? ss : def;
                } catch (Throwable ignored2) {}
            }
        }

        return def;
    }

    private static long getLong(Object view, String key, long def) {
        Object r = tryInvokeOneArg(view, "getLong", String.class, key);
        if (r instanceof java.util.Optional<?> opt) {
            Object val = opt.orElse(null);
            if (val instanceof Number n) return n.longValue();
        } else if (r instanceof Number n) {
            return n.longValue();
        }

        if (view instanceof CompoundTag ct) {
            try {
                var opt = ct.getLong(key);
                return opt.orElse(def);
            } catch (Throwable ignored) {
                try {
                    var m = ct.getClass().getMethod("getLong", String.class);
                    Object rr = m.invoke(ct, key);
                    return (rr instanceof Number n) ? n.longValue() : def;
                } catch (Throwable ignored2) {}
            }
        }

        return def;
    }

    private static Object getCompound(Object view, String key) {
        // Try dynamic first
        Object r = tryInvokeOneArg(view, "getCompound", String.class, key);
        if (r instanceof java.util.Optional<?> opt) return opt.orElse(null);
        if (r != null) return r;

        // Fallback if it's literally a CompoundTag
        if (view instanceof CompoundTag ct) {
            try {
                return ct.getCompound(key).orElse(null);
            } catch (Throwable ignored) {
                try {
                    var m = ct.getClass().getMethod("getCompound", String.class);
                    return m.invoke(ct, key);
                } catch (Throwable ignored2) {}
            }
        }

        return null;
    }

    private static Float coerceOptionalNumberToFloat(Object r) {
        if (r instanceof java.util.Optional<?> opt) {
            Object val = opt.orElse(null);
            return (val instanceof Number n) ? n.floatValue() : null;
        }
        return (r instanceof Number n) ? n.floatValue() : null;
    }

    private static String coerceOptionalToString(Object r) {
        if (r instanceof java.util.Optional<?> opt) {
            Object val = opt.orElse(null);
            return (val instanceof String s) ? s : null;
        }
        return (r instanceof String s) ? s : null;
    }

    /**
     * Null means any of three things: a null target, no method with that name and no parameters,
     * or an invocation that threw or returned null.
     */
    private static Object tryInvokeNoArgs(Object target, String methodName) {
        if (target == null) return null;
        Method m = findMethod(target.getClass(), methodName);
        if (m == null) return null;
        try {
            // Any Throwable from the call, including exceptions thrown inside the target method,
            // is swallowed here.
            return m.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object tryInvokeOneArg(Object target, String methodName, Class<?> argType, Object arg) {
        if (target == null) return null;
        Method m = findMethod(target.getClass(), methodName, argType);
        if (m == null) return null;
        try {
            return m.invoke(target, arg);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean hasMethod(Class<?> cls, String methodName, Class<?>... params) {
        return findMethod(cls, methodName, params) != null;
    }

    /**
     * getDeclaredMethod is used on each class, so private and protected methods are found too, but
     * methods declared only on interfaces are not. Parameter types must match exactly.
     */
    private static Method findMethod(Class<?> cls, String methodName, Class<?>... params) {
        Class<?> c = cls;
        while (c != null) {
            try {
                Method m = c.getDeclaredMethod(methodName, params);
                // setAccessible lets the later invoke reach non-public methods; if it throws, the
                // generic catch stops the whole search with null.
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
                // The search climbs one superclass per missing method; after Object the superclass
                // is null, which ends the loop.
                c = c.getSuperclass();
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }
}
