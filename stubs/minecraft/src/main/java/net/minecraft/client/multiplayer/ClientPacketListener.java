// Stand-in for Minecraft's ClientPacketListener: the connection to the server; prints every packet sent.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    public void send(Packet<?> packet) {
        System.out.println("Packet: " + packet);
    }
}
