// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.server.core.command.system.AbstractCommand;

import java.util.HashMap;
import java.util.Map;

/** The commands that a plug-in registered, by name. */
public class CommandRegistry {
    final Map<String, AbstractCommand> commands = new HashMap<>();

    public void registerCommand(AbstractCommand command) {
        commands.put(command.getName(), command);
    }
}
