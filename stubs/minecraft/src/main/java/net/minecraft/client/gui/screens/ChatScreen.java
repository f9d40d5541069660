// Stand-in for Minecraft's ChatScreen: the chat input screen; a submitted line goes to the server as a command
// (with a leading slash) or as a chat message.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
    }

    public void handleChatInput(String message, boolean addToRecentChat) {
        String text = message.strip();
        if (text.isEmpty()) {
            return;
        }
        if (text.startsWith("/")) {
            Minecraft.getInstance().getConnection().sendCommand(text.substring(1));
        } else {
            Minecraft.getInstance().getConnection().sendChat(text);
        }
    }
}
