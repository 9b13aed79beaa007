// Stand-in for the host: tells a client to stop a sound; a null name stops every sound of the source.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public record ClientboundStopSoundPacket(Identifier name, SoundSource source) implements Packet<ClientGamePacketListener> {
}
