package zallazo;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its commands in the root shell and records whether root was granted, which
 * ShellCommand.isRooted() then reports. A blocking checker runs on the caller's thread; any other
 * runs in the background on ShellCommand.EXECUTOR.
 */
public class RootChecker
{
    public final List<RootCommand> commands = new ArrayList<>();
    private final boolean blocking;

    public RootChecker(boolean blocking)
    {
        this.blocking = blocking;
    }

    public void execute()
    {
        if (blocking) check();
        else ShellCommand.EXECUTOR.execute(this::check);
    }

    private void check()
    {
        // Starts true, so a checker with no commands reports root granted; any one failing command
        // makes it false.
        boolean granted = true;
        for (RootCommand command : commands)
        {
            // The exec() call is on the right of &=, so it is still evaluated after a failure and
            // every command runs.
            granted &= ShellCommand.cmd(command.lines).exec();
        }
        ShellCommand.rooted = granted;
    }
}
