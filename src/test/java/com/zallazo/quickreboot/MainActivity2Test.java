/*
 * Robolectric tests of the main screen. Each power card opens a non-cancelable question and runs
 * its shell lines only after the positive button, the screen card runs at once, and back asks
 * before finishing. Other tests drive the ad retry counters by removing and restoring the active
 * network and advancing the main looper clock, and check that saved dark_mode values set the
 * default night mode and that first launch writes default settings once. Commands are checked
 * through ran(), which waits for the shared single-thread executor before reading what su logged.
 */
package com.zallazo.quickreboot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.applovin.mediation.ads.MaxAdView;
import com.zallazo.quickreboot.activity.MainActivity2;
import com.zallazo.quickreboot.activity.SettingsActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test extends RootShellTest
{
    /** The night modes of the four dark_mode_values, in their order. */
    static final int[] NIGHT_MODES = {AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES,
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY};

    /**
     * setup() creates, starts and resumes a fresh instance on each call, so a loop can write a
     * setting and then start again to see it read.
     */
    static MainActivity2 start()
    {
        return Robolectric.buildActivity(MainActivity2.class).setup().get();
    }

    static SharedPreferences settings()
    {
        // The application's default preferences, where the dark_mode and incorrectCard keys
        // checked here live.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The dialog the tap opened, after checking its message. */
    static AlertDialog dialogAsking(Context context, int question)
    {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Compares the rendered message view's text, so a dialog with another message, or none,
        // fails here.
        assertEquals(context.getString(question), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    static void press(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        // Without idling, the click's queued work has not run yet, and later ran() or isShowing()
        // checks would see the state before the tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachPowerCardAsksThenRunsItsCommand() throws Exception
    {
        MainActivity2 activity = start();
        // Each row holds the card id, the expected question and the lines expected at su in order:
        // the system UI row expects "su" then the killall, and safe mode expects setprop before
        // reboot.
        Object[][] cards = {
                {R.id.cardReboot, R.string.reboot_ques, List.of("reboot")},
                {R.id.cardPoweroff, R.string.poweroff_ques, List.of("reboot -p")},
                {R.id.cardSoftware, R.string.softreboot_ques, List.of("setprop ctl.restart zygote")},
                {R.id.cardRecovery, R.string.recovery_ques, List.of("reboot recovery")},
                {R.id.cardBootloader, R.string.bootloader_ques, List.of("reboot bootloader")},
                {R.id.cardDownload, R.string.download_ques, List.of("reboot download")},
                {R.id.cardSystemui, R.string.systemui_ques, List.of("su", "killall com.android.systemui")},
                {R.id.cardSafe, R.string.safemode_ques, List.of("setprop persist.sys.safemode 1", "reboot")},
                {R.id.cardEdl, R.string.edl_ques, List.of("reboot edl")}};
        for (Object[] card : cards)
        {
            // Clears the log and the refuse file for each card, so ran() reports only this card's
            // lines and root stays granted.
            grantRootAndClearLog();
            activity.findViewById((int) card[0]).performClick();
            AlertDialog dialog = dialogAsking(activity, (int) card[1]);
            assertFalse(shadowOf(dialog).isCancelable());
            // The question alone must not touch the shell; lines may run only after the positive
            // button.
            assertEquals(List.of(), ran());
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals(card[2], ran());
        }
        grantRootAndClearLog();
        // Drops the last card's dialog, so the null check below proves the screen card opened
        // none.
        ShadowDialog.reset();
        activity.screenCard.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(List.of("input keyevent KEYCODE_POWER"), ran());
    }

    @Test
    public void noRunsNothingAndShowsTheLoadedInterstitialWhereTheCardSaysSo() throws Exception
    {
        MainActivity2 activity = startThenLoseNetwork();
        activity.rebootCard.performClick();
        // The reboot card's negative answer is expected to leave the interstitial unshown, while
        // the recovery card's shows it.
        press(dialogAsking(activity, R.string.reboot_ques), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.interstitialAd.isReady()); // not shown

        // Offline, a shown interstitial cannot reload, so isReady() turning false is what proves
        // it was shown.
        activity.recoveryCard.performClick();
        AlertDialog dialog = dialogAsking(activity, R.string.recovery_ques);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.interstitialAd.isReady()); // shown, and its reload failed offline
        assertEquals(List.of(), ran());
    }

    @Test
    public void backAsksBeforeLeaving()
    {
        MainActivity2 activity = startThenLoseNetwork();
        activity.onBackPressed();
        AlertDialog dialog = dialogAsking(activity, R.string.back_button);
        // The icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.ic_info,
                shadowOf(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Negative keeps the screen open yet still shows the interstitial.
        assertFalse(activity.isFinishing());
        assertFalse(activity.interstitialAd.isReady()); // shown

        activity.onBackPressed();
        press(dialogAsking(activity, R.string.back_button), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /** With its ads loaded; a shown ad then can't load again. */
    private static MainActivity2 startThenLoseNetwork()
    {
        MainActivity2 activity = start();
        // Checked before going offline, so any later false from isReady() comes from a failed
        // reload after showing, not from the first load.
        assertTrue(activity.interstitialAd.isReady());
        // Clearing the active network info is how these tests go offline; ads loaded earlier stay
        // ready.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        return activity;
    }

    @Test
    public void settingsImageOpensSettings()
    {
        MainActivity2 activity = start();
        activity.findViewById(R.id.aboutImg).performClick();
        // getNextStartedActivity pops the intent the click started; its component must name the
        // settings class.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_in_right, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void adsBackOffWithoutNetworkThenLoadAndTheRewardedAdThanks()
    {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // Offline from the first load, so the interstitial and rewarded loads each fail once
        // during setup.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity2 activity = start();
        FrameLayout banner = activity.findViewById(R.id.reklams);
        assertTrue(banner.getChildAt(0) instanceof MaxAdView);
        assertEquals(1, activity.retryCount); // each ad failed once: both retry in 2 s
        assertEquals(1, activity.rewardedRetryCount);
        activity.findViewById(R.id.donateImg).performClick();
        // The donate image with no rewarded ad loaded gives no toast.
        assertNull(ShadowToast.getLatestToast());

        // Advancing 2 s fires both retries; they fail again, so each counter reaches 2 and the
        // wait doubles from 2 s to 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, activity.retryCount); // next retries in 4 s
        assertEquals(2, activity.rewardedRetryCount);

        // With the saved network restored, the 4 s retries load and reset both counters to 0.
        shadowOf(network).setActiveNetworkInfo(connected);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, activity.retryCount);
        assertEquals(0, activity.rewardedRetryCount);
        assertTrue(activity.interstitialAd.isReady());
        activity.findViewById(R.id.donateImg).performClick();
        assertEquals(":)", ShadowToast.getTextOfLatestToast());
        // Lets the reload that follows showing the rewarded ad run before checking it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.rewardedAd.isReady()); // loaded again after showing
    }

    @Test
    public void destroyingTheScreenStopsTheAdRetries()
    {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
        // Destroyed before any 2 s retry fires; five minutes later both counters are still 1, so
        // no pending retry ran.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(1, controller.get().retryCount);
        assertEquals(1, controller.get().rewardedRetryCount);
    }

    @Test
    public void startAppliesTheSavedDarkMode()
    {
        String[] values = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.dark_mode_values);
        for (int i = 0; i < NIGHT_MODES.length; i++)
        {
            // commit() writes at once, so the next start() reads value i; values and NIGHT_MODES
            // pair by index.
            settings().edit().putString("dark_mode", values[i]).commit();
            MainActivity2 activity = start();
            assertEquals(NIGHT_MODES[i], AppCompatDelegate.getDefaultNightMode());
            assertTrue(activity.findViewById(R.id.maincardTextView).isSelected());
        }
    }

    @Test
    public void firstLaunchWritesTheDefaultSettingsOnce()
    {
        start();
        // The first start is expected to write dark_mode as follow_system and incorrectCard as
        // true.
        assertEquals("follow_system", settings().getString("dark_mode", null));
        assertTrue(settings().getBoolean("incorrectCard", false));

        settings().edit().clear().commit();
        start();
        // After clear(), a second start must not write the defaults again, so what marks them as
        // written is expected to survive clearing these preferences.
        assertFalse(settings().contains("incorrectCard"));
    }
}
