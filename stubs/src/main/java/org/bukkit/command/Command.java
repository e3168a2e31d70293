// Stand-in for Paper's API: org.bukkit.command.Command.
package org.bukkit.command;

/**
 * A named command.
 */
public abstract class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
