// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core;

/** Chat text sent to a player. */
public class Message {
    private final String text;

    private Message(String text) {
        this.text = text;
    }

    public static Message raw(String text) {
        return new Message(text);
    }

    public String getText() {
        return text;
    }
}
