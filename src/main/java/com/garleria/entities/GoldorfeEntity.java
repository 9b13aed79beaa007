/*
 * Declares a class_1431 subclass whose only additions are its constructor and a static attribute
 * builder.
 */
package com.garleria.entities;

import net.minecraft.class_1299;
import net.minecraft.class_1431;
import net.minecraft.class_1937;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

public class GoldorfeEntity extends class_1431
{

    public GoldorfeEntity(class_1299<? extends class_1431> type, class_1937 world)
    {
        super(type, world);
    }

    /**
     * Starts from the parent's builder and overrides two attributes: field_23716 with 4.0 and
     * field_51578 with 1.2.
     */
    public static class_5132.class_5133 createFishAttributes()
    {
        return class_1431.method_26879()
                .method_26868(class_5134.field_23716, 4.0)
                .method_26868(class_5134.field_51578, 1.2);
    }
}
