package zallazo;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Command lines run in one root shell: the su found on PATH, one command a line on its input,
 * waiting for it to end.
 */
public final class ShellCommand implements Runnable
{
    /**
     * One thread, so checks run one at a time in order; the tests wait for them by submitting an
     * empty task.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Volatile because it is written on the executor thread and read by isRooted() on others.
     */
    static volatile boolean rooted;

    private final String[] lines;

    private ShellCommand(String[] lines)
    {
        this.lines = lines;
    }

    public static ShellCommand cmd(String... lines)
    {
        return new ShellCommand(lines);
    }

    public static ShellCommand create(String... lines)
    {
        return cmd(lines);
    }

    /** Whether the last RootChecker saw root granted. */
    public static boolean isRooted()
    {
        return rooted;
    }

    /** Runs the lines and waits; true when the shell granted root and ended well (exit 0). */
    public boolean exec()
    {
        try
        {
            // Output and errors are discarded so su cannot block on a full pipe; only the exit
            // code counts.
            Process su = new ProcessBuilder("su").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // Closing the input ends it, so the shell exits after the last line instead of waiting
            // for more.
            try (OutputStream in = su.getOutputStream())
            {
                // The trailing newline makes the last line run too: {"reboot"} writes "reboot\n".
                in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
            }
            return su.waitFor() == 0;
        }
        catch (IOException e)
        {
            // A su that is missing or cannot start counts as no root.
            return false;
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void run()
    {
        exec();
    }
}
