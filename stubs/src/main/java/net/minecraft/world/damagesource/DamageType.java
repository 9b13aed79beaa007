// Stand-in for the host: a kind of damage, defined as data.
package net.minecraft.world.damagesource;

/**
 * Lacks Minecraft's scaling, effects and death message type.
 */
public record DamageType(String msgId, float exhaustion) {
}
