/*
 * Keeps at most one looping hum per Drillie entity id. Each tick stops and forgets every hum when
 * no level or player exists, drops entries whose sound has already stopped, then starts a hum for
 * each rendered Drillie that is alive, standing and not yet in the map. Each HumInstance follows
 * its entity and stops itself once the Drillie dies, is removed or sits. The next tick prunes the
 * stopped entry, so a Drillie that stands again gets a new hum.
 */
package com.garleria.client;

import com.garleria.ModSounds;
import com.garleria.entities.Drillie;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

/**
 * Client-side looping hum for each rendered Drillie that is alive and not sitting.
 */
public final class DrillieHumSound {
    private static final Map<Integer, HumInstance> ACTIVE = new HashMap<>();

    private DrillieHumSound() {
    }

    public static void tick(Minecraft client) {
        if (client.level == null || client.player == null) {
            // Sounds are stopped before the map is cleared so none keep looping after leaving the
            // world.
            ACTIVE.values().forEach(HumInstance::requestStop);
            ACTIVE.clear();
            return;
        }

        Iterator<Map.Entry<Integer, HumInstance>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, HumInstance> entry = iterator.next();
            if (entry.getValue().isStopped()) {
                iterator.remove();
            }
        }

        for (Entity entity : client.level.entitiesForRendering()) {
            if (!(entity instanceof Drillie drillie) || !drillie.isAlive() || drillie.isInSittingPose()) {
                continue;
            }
            // The sound is played inside the mapping function, so it starts only when the id has
            // no entry.
            ACTIVE.computeIfAbsent(drillie.getId(), id -> {
                HumInstance sound = new HumInstance(drillie);
                client.getSoundManager().play(sound);
                return sound;
            });
        }
    }

    private static final class HumInstance extends AbstractTickableSoundInstance {
        private final Drillie drillie;

        private HumInstance(Drillie drillie) {
            super(ModSounds.ENTITY_DRILLIE_HUM, SoundSource.NEUTRAL, RandomSource.create());
            this.drillie = drillie;
            this.looping = true;
            this.delay = 0;
            this.volume = 0.16F;
            this.pitch = 1.0F;
            // Linear attenuation fades the hum with distance from x, y, z, which are set here so
            // the sound starts at the entity.
            this.attenuation = SoundInstance.Attenuation.LINEAR;
            this.x = drillie.getX();
            this.y = drillie.getY();
            this.z = drillie.getZ();
        }

        private void requestStop() {
            this.stop();
        }

        @Override
        public void tick() {
            if (!this.drillie.isAlive() || this.drillie.isRemoved() || this.drillie.isInSittingPose()) {
                this.stop();
                return;
            }

            this.x = this.drillie.getX();
            // Raised 0.35 above the feet; volume and pitch are rewritten each tick.
            this.y = this.drillie.getY() + 0.35D;
            this.z = this.drillie.getZ();
            this.volume = 0.16F;
            this.pitch = 1.0F;
        }
    }
}
