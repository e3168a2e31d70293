// Stand-in for Paper's API: org.bukkit.command.PluginCommand.
package org.bukkit.command;

/**
 * A command from plugin.yml, run by its executor: the plugin itself until another is set.
 */
public final class PluginCommand extends Command {

    private CommandExecutor executor;

    public PluginCommand(String name, CommandExecutor owner) {
        super(name);
        this.executor = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Called by the stand-in server when the command is typed. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }
}
