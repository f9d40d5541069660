// Stand-in for NeoForge's ClientTickEvent: posted on NeoForge.EVENT_BUS around each client tick.
package net.neoforged.neoforge.client.event;

public abstract class ClientTickEvent {
    public static class Post extends ClientTickEvent {
    }
}
