package com.zallazo.quickreboot;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Before;

import zallazo.ShellCommand;

/** Base of the tests: reads what the su stand-in (stubs/su, first on PATH) was given. */
public abstract class RootShellTest
{
    protected static final Path LOG = Paths.get(System.getenv("SU_LOG"));
    protected static final Path REFUSE = Paths.get(LOG + ".refuse");

    @Before
    public void grantRootAndClearLog() throws IOException
    {
        Files.deleteIfExists(LOG);
        Files.deleteIfExists(REFUSE);
    }

    /** The command lines that reached su so far, after the background root check has ended. */
    protected static List<String> ran() throws Exception
    {
        ShellCommand.EXECUTOR.submit(() -> { }).get();
        return Files.exists(LOG) ? Files.readAllLines(LOG) : Collections.emptyList();
    }
}
