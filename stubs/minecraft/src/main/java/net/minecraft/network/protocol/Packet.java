// Stand-in for Minecraft's Packet: a message to the server; the stand-in connection records it.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
