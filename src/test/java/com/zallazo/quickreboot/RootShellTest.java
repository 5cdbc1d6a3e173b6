package com.zallazo.quickreboot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.Before;

import zallazo.ShellCommand;

/** Base of the tests: reads what the su stand-in (stubs/su, first on PATH) was given. */
public abstract class RootShellTest
{
    /**
     * SU_LOG must be set in the environment; without it Paths.get gets null and the class fails to
     * load.
     */
    protected static final Path LOG = Paths.get(System.getenv("SU_LOG"));
    /**
     * While this file exists, su refuses root; with SU_LOG=/tmp/su.log it is /tmp/su.log.refuse.
     */
    protected static final Path REFUSE = Paths.get(LOG + ".refuse");

    /**
     * Runs before each test; tests with several cases call it again between them.
     */
    @Before
    public void grantRootAndClearLog() throws IOException
    {
        Files.deleteIfExists(LOG);
        Files.deleteIfExists(REFUSE);
    }

    /** Lets only a browser take VIEW of the uri: any other intent finds no activity. */
    protected static void onlyABrowserOpens(Activity activity, Uri uri)
    {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), browser);
        // With checking on, startActivity throws when no activity resolves the intent, as on a
        // device.
        shadowOf(activity.getApplication()).checkActivities(true);
    }

    /** The command lines that reached su so far, after the background root check has ended. */
    protected static List<String> ran() throws Exception
    {
        // The executor runs tasks in order, so waiting on an empty task waits for every check
        // queued before it.
        ShellCommand.EXECUTOR.submit(() -> { }).get();
        // No log file means su got no lines.
        return Files.exists(LOG) ? Files.readAllLines(LOG) : Collections.emptyList();
    }
}
