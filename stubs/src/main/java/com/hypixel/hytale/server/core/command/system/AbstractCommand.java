// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.permissions.PermissionsModule;

import java.util.HashMap;
import java.util.Map;

/** Common base of commands: a name, subcommands, and by default only ops ("*") may run it. */
public abstract class AbstractCommand {
    private final String name;
    private final Map<String, AbstractCommand> subCommands = new HashMap<>();
    private boolean permissionRequired = true;

    protected AbstractCommand(String name, String description) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected void requireNoPermission() {
        this.permissionRequired = false;
    }

    protected void addSubCommand(AbstractCommand command) {
        subCommands.put(command.name, command);
    }

    /** Follows subcommands by name through args from index next, then runs the command reached. */
    public void dispatch(CommandContext ctx, String[] args, int next) {
        AbstractCommand sub = next < args.length ? subCommands.get(args[next]) : null;
        if (sub != null) {
            sub.dispatch(ctx, args, next + 1);
        } else if (permissionRequired && !PermissionsModule.get().hasPermission(ctx.getSender().getUuid(), "*")) {
            ctx.sendMessage(Message.raw("You may not run /" + name + "."));
        } else {
            run(ctx);
        }
    }

    protected abstract void run(CommandContext ctx);
}
