// Stand-in for Minecraft's ChatScreen: the chat input screen. Its input box is focused; Enter submits the line, which
// goes to the server as a command (with a leading slash) or as a chat message, and closes the screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    private final String initial;
    protected EditBox input;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox(font, 4, height - 12, width - 4, 12, Component.translatable("chat.editBox"));
        input.setMaxLength(256);
        input.setValue(initial);
        input.setResponder(this::onEdited);
        addRenderableWidget(input);
        setFocused(input);
    }

    // Each change of the input (the game's command suggestions follow it; the stand-in shows none).
    private void onEdited(String value) {
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) {
            return true;
        }
        if (event.key() == 257 || event.key() == 335) {
            handleChatInput(input.getValue(), true);
            minecraft.setScreen(null);
            return true;
        }
        return false;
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
