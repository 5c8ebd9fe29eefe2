// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;

/** A command that runs at once on the calling thread. */
public abstract class CommandBase extends AbstractCommand {
    protected CommandBase(String name, String description) {
        super(name, description);
    }

    @Override
    protected void run(CommandContext ctx) {
        executeSync(ctx);
    }

    protected abstract void executeSync(CommandContext ctx);
}
