/*
 * An entity subclass that, when it hits a class_1309, pushes that target, plays a sound at the
 * target, sprays particles and removes itself. A hit result that is not a class_3966 also sprays
 * particles and removes it. Both paths share spawnBlowParticles.
 */
package com.garleria.entities;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3966;
import net.minecraft.class_8956;

public class BlowEntity extends class_8956
{
    public BlowEntity(class_1299<? extends class_8956> entityType, class_1937 world)
    {
        super(entityType, world);
    }


    @Override
    protected void method_7488(class_239 hitResult)
    {
        super.method_7488(hitResult);


        // A class_3966 hit whose target is not a class_1309 passes neither check, so it only
        // prints: no particles are spawned and this entity is not removed here.
        if (hitResult instanceof class_3966 entityHitResult)
        {
            class_1297 target = entityHitResult.method_17782();
            System.out.println("BlowEntity hit: " + target);

            if (target instanceof class_1309 living)
            {

                // The middle component is zeroed here and replaced by a fixed 1.2 in push. The
                // first and third components follow the offset between the two entities, while the
                // middle one is the same for every hit.
                class_243 direction = new class_243(target.method_23317() - this.method_23317(), 0, target.method_23321() - this.method_23321()).method_1029();
                class_243 push = new class_243(direction.field_1352, 1.2, direction.field_1350).method_1021(0.95);
                living.method_24830(false);
                living.method_18799(push);
                living.field_6037 = true;
                this.method_37908().method_60511(null, target.method_23317(), target.method_23318(), target.method_23321(), class_3417.field_15152, class_3419.field_15248, 2.0F, 1.0F);
                this.spawnBlowParticles();
                this.method_31472();
            }
        }
        else
        {
            this.spawnBlowParticles();
            this.method_31472();
        }
    }

    private void spawnBlowParticles()
    {
        // On a world that is not a class_3218, no particle is spawned.
        if (this.method_37908() instanceof class_3218 serverWorld)
        {

            // Forty randomized calls plus the single zero-offset call after the loop make 41 calls
            // per impact. For example, a random value of 0.75 gives dx = (0.75 - 0.5) * 1.2 = 0.3,
            // and 0.1 gives dy = 0.1 - 0.3 = -0.2.
            for (int i = 0; i < 40; i++)
            {
                double dx = (this.field_5974.method_43058() - 0.5) * 1.2;
                double dy = this.field_5974.method_43058() - 0.3;
                double dz = (this.field_5974.method_43058() - 0.5) * 1.2;
                serverWorld.method_65096(class_2398.field_11207, this.method_23317(), this.method_23318() + 0.5, this.method_23321(), 1, dx, dy, dz, 0.02);
            }

            serverWorld.method_65096(class_2398.field_11207, this.method_23317(), this.method_23318(), this.method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
            System.out.println("[DEBUG] Partikel gespawnt.");
        }
    }
}
