/*
 * Robolectric tests of the welcome screen, which is expected to run a root check when it starts.
 * start() builds the activity, then calls ran() so the check on ShellCommand.EXECUTOR has ended
 * before any card is tapped; creating the REFUSE file first makes that check refused. The tests
 * compare the check card's colours and texts for granted and refused root, and where the continue
 * card leads: the main screen when rooted, the store page otherwise.
 */
package com.zallazo.quickreboot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.zallazo.quickreboot.activity.MainActivity2;
import com.zallazo.quickreboot.activity.WelcomeActivity;

import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends RootShellTest
{
    private static WelcomeActivity start() throws Exception
    {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ran(); // the root check has ended
        return activity;
    }

    @Test
    public void launcherOpensTheWelcomeScreen() throws Exception
    {
        Activity activity = Start.launch();
        assertTrue(activity instanceof WelcomeActivity);
        assertTrue(activity.findViewById(R.id.welcomeRootCheckCard).isShown());
        // The launch sends su a single line, "su", which is the root check itself.
        assertEquals(List.of("su"), ran());
    }

    @Test
    public void rootCheckShowsGrantedRootInGreen() throws Exception
    {
        WelcomeActivity activity = start();
        activity.rootCheckCard.performClick();
        assertResult(activity, R.color.green, R.string.root_positive, R.string.root_great, R.string.root_great_des,
                R.string.welcome_continue);
    }

    @Test
    public void refusedRootShowsRedAndContinueOpensTheStorePage() throws Exception
    {
        // Created before start() so the check at start sees root refused; the @Before in the base
        // class deletes it for the next test.
        Files.createFile(REFUSE);
        WelcomeActivity activity = start();
        activity.rootCheckCard.performClick();
        assertResult(activity, R.color.red, R.string.root_negatives, R.string.root_sad, R.string.root_sad_des,
                R.string.welcome_delete);

        activity.privacyCard.performClick();
        assertEquals(Uri.parse("market://details?id=com.zallazo.quickreboot"),
                shadowOf(activity).getNextStartedActivity().getData());
        // Unlike the rooted case, the welcome screen stays open after continue.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutAStoreAppContinueOpensTheStoreWebPage() throws Exception
    {
        Files.createFile(REFUSE);
        WelcomeActivity activity = start();
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.zallazo.quickreboot");
        // Now no store app resolves the market uri, so the continue card must fall back to the
        // store's web page.
        onlyABrowserOpens(activity, web);

        activity.privacyCard.performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void rootedContinueOpensTheMainScreenOnceAndForAll() throws Exception
    {
        WelcomeActivity activity = start();
        // Continue starts the main screen and finishes; the second start() below forwards to the
        // main screen and finishes with no tap, so the choice must be remembered.
        activity.privacyCard.performClick();
        assertEquals(MainActivity2.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        WelcomeActivity returning = start();
        assertEquals(MainActivity2.class.getName(),
                shadowOf(returning).getNextStartedActivity().getComponent().getClassName());
        assertTrue(returning.isFinishing());
    }

    private static void assertResult(WelcomeActivity activity, int color, int text, int title, int description,
            int continueText)
    {
        int expected = activity.getColor(color);
        // Fill and stroke both take the result colour, while the text turns white in either case.
        assertEquals(expected, activity.rootCheckCard.getCardBackgroundColor().getDefaultColor());
        assertEquals(expected, activity.rootCheckCard.getStrokeColor());
        assertEquals(activity.getColor(R.color.white), activity.rootCheckText.getCurrentTextColor());
        assertEquals(activity.getString(text), activity.rootCheckText.getText().toString());
        assertEquals(View.VISIBLE, activity.rootCheckLinear.getVisibility());
        assertEquals(activity.getString(title), activity.rootCheckTitle.getText().toString());
        assertEquals(activity.getString(description), activity.rootCheckDescription.getText().toString());
        assertEquals(activity.getString(continueText), activity.continueButton.getText().toString());
    }
}
