/*
 * Turns a registration flag into one command per known type bit it carries, and finds a command by
 * type in such a list.
 */
package app.tracking;

import java.util.List;

public class CommandFactory {
    /**
     * Types are tested in this order, so regFlag 4100 (4096 | 4) adds two commands, 4096 first and
     * then 4.
     */
    private static final int[] TYPES = {4096, 4, 8192};

    /**
     * The result is the bitwise OR of the two flags; for example, 4 and 8192 give 8196.
     */
    public static int computeFlags(int regFlag, ActionCallback callback, int flags) {
        return regFlag | flags;
    }

    /**
     * Adds one command for each type whose bit regFlag has, and returns the list.
     */
    public static List<Command> buildCommands(int regFlag, String key, List<Command> commands) {
        for (int type : TYPES) {
            if ((regFlag & type) != 0) {
                commands.add(new Command(type, key));
            }
        }
        return commands;
    }

    /**
     * Returns the first command of that type, or null for a null list or no match.
     */
    public static Command findCommand(List<Command> commands, int type) {
        if (commands != null) {
            for (Command command : commands) {
                if (command.getType() == type) {
                    return command;
                }
            }
        }
        return null;
    }
}
