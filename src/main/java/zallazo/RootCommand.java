package zallazo;

/** Command lines that RootChecker runs in the root shell. */
public class RootCommand
{
    /**
     * Kept as given; ShellCommand joins them into one su input.
     */
    final String[] lines;

    public RootCommand(String[] lines)
    {
        this.lines = lines;
    }
}
