/*
 * Robolectric tests of the settings screen. start() builds the activity and looks up its
 * preference fragment in the R.id.settings container, and tap() clicks a preference by key and
 * pops the intent that click started. The tests check the dark mode list's summary and its effect
 * on the night mode, that the confirm switch saves false so the main screen's reboot card runs
 * without asking, each link entry's intent and its fallback when only a browser resolves, the two
 * dialogs of bundled pages, and both ways back to the main screen.
 */
package com.zallazo.quickreboot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.zallazo.quickreboot.activity.MainActivity2;
import com.zallazo.quickreboot.activity.SettingsActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends RootShellTest
{
    /**
     * Both set by start(), which every test calls first; they are null until then.
     */
    private SettingsActivity activity;
    private PreferenceFragmentCompat fragment;

    private void start()
    {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The cast fails if the container holds another kind of fragment.
        fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** Taps the entry and returns the intent it started. */
    private Intent tap(String key)
    {
        fragment.findPreference(key).performClick();
        // Null when the click started nothing; each call consumes one queued intent, so taps are
        // checked in the order they happen.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheSettingsWithTheChosenDarkModeAsSummary()
    {
        start();
        assertTrue(fragment instanceof SettingsActivity.SettingsFragment);
        // Counts the top-level preferences on the screen: ten are expected.
        assertEquals(10, fragment.getPreferenceScreen().getPreferenceCount());
        ListPreference darkMode = fragment.findPreference("dark_mode");
        // The summary shows the label of the current value: "Follow system" at first, then "On"
        // after setValue("on").
        assertEquals("Follow system", darkMode.getSummary().toString());
        darkMode.setValue("on");
        assertEquals("On", darkMode.getSummary().toString());
    }

    @Test
    public void choosingADarkModeAppliesIt()
    {
        start();
        String[] values = activity.getResources().getStringArray(R.array.dark_mode_values);
        for (int i = 0; i < MainActivity2Test.NIGHT_MODES.length; i++)
        {
            ((ListPreference) fragment.findPreference("dark_mode")).setValue(values[i]);
            assertEquals(MainActivity2Test.NIGHT_MODES[i], AppCompatDelegate.getDefaultNightMode());
        }
    }

    @Test
    public void theConfirmSwitchIsSavedAndTheCardsFollowIt() throws Exception
    {
        start();
        // One tap flips the switch and saves false; the default of true in the read would hide a
        // missing write.
        tap("incorrectCard");
        assertFalse(MainActivity2Test.settings().getBoolean("incorrectCard", true));

        // Clears earlier dialogs, so the null check below proves the reboot card asked nothing.
        ShadowDialog.reset();
        MainActivity2Test.start().rebootCard.performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        // With confirmation off, the reboot line reaches su straight from the tap.
        assertEquals(List.of("reboot"), ran());
    }

    @Test
    public void linkEntriesOpenTheirPages()
    {
        start();
        Intent instagram = tap("developerInsta");
        // The intent names the app's package; startActivity is not checked against installed
        // activities until onlyABrowserOpens turns that check on.
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals(Uri.parse(activity.getString(R.string.instagram)), instagram.getData());

        Intent share = tap("shareApp");
        assertEquals(activity.getString(R.string.shareup), share.getStringExtra(Intent.EXTRA_TITLE));
        // The share entry starts a chooser: the title sits on the outer intent and the text on the
        // wrapped EXTRA_INTENT, ending with two newlines and the store link.
        String text = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(activity.getString(R.string.sharetext)
                + "\n\nhttps://play.google.com/store/apps/details?id=com.zallazo.quickreboot", text);

        Intent mail = tap("feedbackApp").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.posted), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body itself is the failure message, so a mismatch shows the whole text built from
        // SDK, app version and device type.
        assertTrue(body, body.contains("SDK Version: 35\nApp Version: 1.0\nDevice Type: Mobile"));

        // The developer, terms and privacy entries each start a plain VIEW of their page.
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Developer", tap("moreApp").getDataString());
        assertEquals("https://docs.example/terms-conditions.html", tap("termsApp").getDataString());
        assertEquals("https://docs.example/privacy-policy.html", tap("privacyApp").getDataString());
    }

    @Test
    public void withoutTheInstagramAppItsLinkOpensElsewhere()
    {
        start();
        onlyABrowserOpens(activity, Uri.parse(activity.getString(R.string.instagram)));
        // Once only a browser resolves the plain VIEW intent, the entry is expected to drop the
        // package so the link still opens.
        assertEquals(null, tap("developerInsta").getPackage());
    }

    @Test
    public void licenceAndContributorDialogsShowTheBundledPages()
    {
        start();
        tap("openApp");
        AlertDialog licences = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view holds a WebView that must have loaded the bundled asset page.
        assertEquals("file:///android_asset/open_source_licenses.html",
                shadowOf(findWebView(licences)).getLastLoadedUrl());
        MainActivity2Test.press(licences, DialogInterface.BUTTON_POSITIVE);
        assertFalse(licences.isShowing());

        tap("contributorsApp");
        AlertDialog contributors = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("file:///android_asset/contributors.html", shadowOf(findWebView(contributors)).getLastLoadedUrl());
        // The contributors dialog adds a neutral button, which starts the translations page when
        // pressed.
        assertEquals(activity.getString(R.string.supportyou),
                contributors.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        MainActivity2Test.press(contributors, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("https://github.com/sample-dev/translations",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backKeyAndBackImageReturnToTheMainScreen()
    {
        // Pass 0 uses the back key and pass 1 the back image; each pass starts a new activity, so
        // the started intent and finishing state are fresh.
        for (int pass = 0; pass < 2; pass++)
        {
            start();
            if (pass == 0) activity.onBackPressed();
            else activity.findViewById(R.id.backImg).performClick();
            assertEquals(MainActivity2.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
            // The return slides in from the left, the opposite of the slide into settings.
            assertEquals(R.anim.slide_in_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        }
    }

    private static WebView findWebView(AlertDialog dialog)
    {
        // AppCompat puts a dialog's custom view in its custom frame; the WebView must be that
        // frame's first child or the cast fails.
        return (WebView) ((android.view.ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }
}
