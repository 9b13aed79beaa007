// Stand-in for the host: handles the packets of one side of a connection.
package net.minecraft.network;

public interface PacketListener {
}
