/*
 * A class_1680 subclass that, when it strikes a class_1309, applies 0.11 through method_6192 to
 * that target's field_23720 attribute, and reports ModTools.FLIGHT_SPEED_UPGRADE from
 * method_16942.
 */
package com.garleria.entities;

import com.garleria.item.ModTools;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1680;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_3966;
import net.minecraft.class_5134;

public class SpeedEntity extends class_1680
{
    public SpeedEntity(class_1299<? extends class_1680> type, class_1937 world)
    {
        super(type, world);
    }

    @Override
    protected void method_7454(class_3966 entityHitResult)
    {
        // The parent's hit handling runs first, so the attribute change comes after whatever it
        // does.
        super.method_7454(entityHitResult);

        class_1297 target = entityHitResult.method_17782();
        if (!(target instanceof class_1309 living))
            return;

        class_1324 flyingSpeedAttr = living.method_5996(class_5134.field_23720);
        // Targets without this attribute are left untouched instead of causing a failure.
        if (flyingSpeedAttr != null)
        {
            flyingSpeedAttr.method_6192(0.11);
        }
    }

    @Override
    protected class_1792 method_16942()
    {
        return ModTools.FLIGHT_SPEED_UPGRADE;
    }
}
