// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;

/** A command being run: who sent it, and where the answers go. */
public class CommandContext {
    private final PlayerRef sender;

    public CommandContext(PlayerRef sender) {
        this.sender = sender;
    }

    public PlayerRef getSender() {
        return sender;
    }

    /** Shows the text to the sender, whose screen is the console here. */
    public void sendMessage(Message message) {
        System.out.println(message.getText());
    }
}
