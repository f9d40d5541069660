// Stand-in for Minecraft's ClientPacketListener: the connection to the server; prints every packet sent.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    public void send(Packet<?> packet) {
        System.out.println("Packet: " + packet);
    }

    public void sendChat(String message) {
        System.out.println("Chat sent: " + message);
    }

    public void sendCommand(String command) {
        System.out.println("Command sent: /" + command);
    }
}
