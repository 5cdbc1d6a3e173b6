/*
 * Shows a screen of cards that each run a shell command through ShellCommand (reboot, power off,
 * soft reboot, recovery, bootloader, download, EDL, safe mode, System UI restart, or a power key
 * press), most of them behind a confirmation dialog that a boolean preference can turn off.
 * onCreate starts the AppLovin SDK, and only in its asynchronous callback builds a banner, an
 * interstitial and a rewarded ad, so every ad field can still be null when a listener runs. The
 * interstitial appears from several dialogs' "No" buttons, and the rewarded ad from the donate
 * image. Failed ad loads retry on one shared handler with exponential back-off, which onDestroy
 * clears before destroying any ads that were created. onCreate also applies the saved dark-mode
 * choice and writes preference defaults on first launch.
 */
package com.zallazo.quickreboot.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.zallazo.quickreboot.R;
import com.google.android.material.card.MaterialCardView;

import zallazo.BaseActivity;
import zallazo.DialogBuilder;
import zallazo.ShellCommand;

import java.util.concurrent.TimeUnit;

public class MainActivity2 extends BaseActivity {

	/**
	 * Counts interstitial load failures since the last successful load; it is the exponent of the
	 * retry delay and goes back to zero in onAdLoaded.
	 */
	public int retryCount = 0;
	/**
	 * Same counter for the rewarded ad, kept separate so one ad's failures do not lengthen the
	 * other's back-off.
	 */
	public int rewardedRetryCount = 0;
	// Both ads' retries are posted here, so that destroying the activity cancels them.
	private final Handler retryHandler = new Handler();

	/**
	 * The card fields stay null until onCreate looks them up from activity_main2.
	 */
	public MaterialCardView rebootCard;
	public MaterialCardView poweroffCard;
	public MaterialCardView softwareCard;
	public MaterialCardView recoveryCard;
	public MaterialCardView bootloaderCard;
	public MaterialCardView downloadCard;
	public MaterialCardView systemUiCard;
	public MaterialCardView safeModeCard;
	public MaterialCardView edlCard;
	public MaterialCardView screenCard;


	/**
	 * Assigned only inside the SDK initialization callback, which is why every caller checks for
	 * null before calling showAd.
	 */
	public MaxInterstitialAd interstitialAd;
	public MaxRewardedAd rewardedAd;
	public MaxAdView bannerAd;

	/**
	 * Back does not leave at once: "yes" finishes the activity, and "no" dismisses the dialog and
	 * shows an interstitial if one has loaded.
	 */
	@Override
	public void onBackPressed() {
		final var dialogBuilder = new DialogBuilder(this);
		dialogBuilder.alertParams.iconId = R.drawable.ic_info;
		dialogBuilder.setTitle(R.string.app_name);
		dialogBuilder.setMessage(R.string.back_button);
		dialogBuilder.setNegativeButton(R.string.no, (dialog, which) -> {
			dialog.dismiss();
			// isReady is false while a load is still running or has failed, so in that case the
			// tap only closes the dialog.
			if (interstitialAd != null && interstitialAd.isReady()) {
				interstitialAd.showAd();
			}
		});
		dialogBuilder.setPositiveButton(R.string.yes, (v, which) -> finish());
		dialogBuilder.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending retry runnable from retryHandler, so no delayed
		// loadAd call reaches an ad destroyed below.
		retryHandler.removeCallbacksAndMessages(null);
		// The ads exist only once the SDK has initialized.
		if (bannerAd != null) bannerAd.destroy();
		if (interstitialAd != null) interstitialAd.destroy();
		if (rewardedAd != null) rewardedAd.destroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);

		var window = getWindow();
		var layoutParams = window.getAttributes();
		// Clears only the translucent-status bit and leaves every other window flag unchanged.
		layoutParams.flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setAttributes(layoutParams);

		AppLovinSdk.getInstance( this ).setMediationProvider( "max" );
		// Initialization completes later, so the code in this lambda runs after onCreate has
		// returned and the user may already be tapping cards.
		AppLovinSdk.initializeSdk( this, configuration -> {
			// Create the adview.
			this.bannerAd = new MaxAdView(getResources().getString(R.string.bannerId), this);

			// The banner is added to the reklams container before loading, so it is shown as soon
			// as content arrives.
			FrameLayout layout = findViewById(R.id.reklams);
			layout.addView(bannerAd);

			// Load the ad.
			bannerAd.loadAd();
			bannerAd.startAutoRefresh();

			interstitialAd = new MaxInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID", this);
			interstitialAd.setListener(new MaxAdListener() {
				// Resetting the counter means the next run of failures starts again at a
				// two-second delay.
				@Override
				public void onAdLoaded(final MaxAd maxAd)
				{
					// Interstitial ad is ready to be shown

					// Reset retry attempt
					retryCount = 0;
				}

				@Override
				public void onAdLoadFailed(final String adUnitId, final MaxError error)
				{
					// Interstitial ad failed to load
					// Retry with exponentially higher delays, up to a maximum delay of 64 seconds

					retryCount++;
					// Delay is 2^min(6, retryCount) seconds, so retries wait 2s, 4s, 8s, 16s, 32s,
					// then stay at 64s from the sixth failure on.
					long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryCount ) ) );

					// Retries go through retryHandler rather than a fresh Handler so that
					// onDestroy can cancel them.
					retryHandler.postDelayed( new Runnable()
					{
						@Override
						public void run()
						{
							interstitialAd.loadAd();
						}
					}, delayMillis );
				}

				// Starts loading the next interstitial while this one is on screen, so another is
				// likely ready by the next "No" tap.
				@Override
				public void onAdDisplayed(final MaxAd maxAd)
				{
					// Interstitial ad displayed

					interstitialAd.loadAd();
				}

				@Override
				public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError)
				{
					// Interstitial ad failed to display. Load the next ad.

					interstitialAd.loadAd();
				}

				@Override
				public void onAdClicked(final MaxAd maxAd)
				{
					interstitialAd.loadAd();
				}

				@Override
				public void onAdHidden(final MaxAd maxAd)
				{
					// Interstitial ad is hidden. Pre-load the next ad.

					interstitialAd.loadAd();
				}
			});
			// Load the first ad
			interstitialAd.loadAd();

			// getInstance is used with an ad unit id, and this listener is set on the returned
			// object.
			rewardedAd = MaxRewardedAd.getInstance( "YOUR_REWARDED_AD_UNIT_ID", this );
			rewardedAd.setListener(new MaxRewardedAdListener() {
				@Override
				public void onAdLoaded(final MaxAd maxAd)
				{
					// Reset retry attempt
					rewardedRetryCount = 0;
					rewardedAd.loadAd();
				}

				// Mirrors the interstitial retry: after three failures rewardedRetryCount is 3 and
				// the next attempt waits 2^3 = 8 seconds.
				@Override
				public void onAdLoadFailed(final String adUnitId, final MaxError error)
				{
					// Rewarded ad failed to load
					// Retry with exponentially higher delays, up to a maximum delay of 64 seconds

					rewardedRetryCount++;
					// Same back-off as the interstitial: 2, 4, 8, 16, 32, then 64 seconds.
					long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, rewardedRetryCount ) ) );

					retryHandler.postDelayed( new Runnable()
					{
						@Override
						public void run()
						{
							rewardedAd.loadAd();
						}
					}, delayMillis );
				}

				@Override
				public void onAdDisplayed(final MaxAd maxAd) { rewardedAd.loadAd(); }

				@Override
				public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) { rewardedAd.loadAd(); }

				@Override
				public void onAdClicked(final MaxAd maxAd) { rewardedAd.loadAd(); }

				@Override
				public void onAdHidden(final MaxAd maxAd)
				{
					// rewarded ad is hidden. Pre-load the next ad
					rewardedAd.loadAd();
				}

				@Override
				public void onRewardedVideoStarted(final MaxAd maxAd) {}

				// A finished rewarded video shows a short toast and starts loading the next ad, so
				// the donate image can show one again.
				@Override
				public void onRewardedVideoCompleted(final MaxAd maxAd)
				{
					Toast.makeText(MainActivity2.this, ":)", Toast.LENGTH_SHORT).show();
					rewardedAd.loadAd();
				}

				@Override
				public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) {}

			});
			// Load the first ad
			rewardedAd.loadAd();
		} );
		// The array needs at least four entries, because indexes 0 to 3 are read below.
		final var darkModeValues = getResources().getStringArray(R.array.dark_mode_values);
		final var prefs = getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
		// If the user has never picked a mode, dark_mode_def_value is used. On first launch this
		// read comes before the defaults are written further down, so that fallback applies then.
		final var darkMode = prefs.getString(getString(R.string.dark_mode), getString(R.string.dark_mode_def_value));

		// 1 = night off, 2 = night on, -1 = follow system, 3 = auto battery
		if (darkMode.equals(darkModeValues[(0)]))
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		// The checks are independent ifs. A stored value that matches none of the four entries
		// leaves the current default night mode unchanged.
		if (darkMode.equals(darkModeValues[(1)]))
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		if (darkMode.equals(darkModeValues[(2)]))
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
		if (darkMode.equals(darkModeValues[(3)]))
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);

		// Selecting the view lets a marquee ellipsize setting on it scroll the text. A marquee
		// does not run while the view is neither selected nor focused.
		final TextView maincardTextview = findViewById(R.id.maincardTextView);
		maincardTextview.setSelected(true);

		rebootCard = findViewById(R.id.cardReboot);
		poweroffCard = findViewById(R.id.cardPoweroff);
		softwareCard = findViewById(R.id.cardSoftware);
		recoveryCard = findViewById(R.id.cardRecovery);
		bootloaderCard = findViewById(R.id.cardBootloader);
		downloadCard = findViewById(R.id.cardDownload);
		systemUiCard = findViewById(R.id.cardSystemui);
		safeModeCard = findViewById(R.id.cardSafe);
		edlCard = findViewById(R.id.cardEdl);
		screenCard = findViewById(R.id.cardScreen);

		((ImageView) findViewById(R.id.aboutImg)).setOnClickListener(view1 -> {
			startActivity(new Intent(MainActivity2.this, SettingsActivity.class));
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		});
		// The donate image shows the rewarded ad only once it has loaded; before that, or before
		// SDK initialization, a tap does nothing.
		final var donateImg = findViewById(R.id.donateImg);
		donateImg.setOnClickListener(v -> {
			if (rewardedAd != null && rewardedAd.isReady()) {
				rewardedAd.showAd();
			}
		});
		final var defaultValuesPrefs = android.preference.PreferenceManager.getDefaultSharedPreferencesName(this);
		// The "done" flag lives in its own preference file, apart from the default file that
		// receives the values.
		final var sharedPreferences = getSharedPreferences("_has_set_default_values", MODE_PRIVATE);
		// Runs only while the flag is false, so defaults are written on the first launch and never
		// again, and later user edits are not overwritten.
		if (!sharedPreferences.getBoolean("_has_set_default_values", false)) {
			final var preferenceManager = new PreferenceManager(this);
			preferenceManager.setSharedPreferencesName(defaultValuesPrefs);
			preferenceManager.setSharedPreferencesMode(MODE_PRIVATE);
			// Inflating R.xml.prefs against the default preference file stores each declared
			// default there; the null root means the hierarchy is built only for that effect.
			preferenceManager.inflateFromResource(this, R.xml.prefs, null);
			sharedPreferences.edit().putBoolean("_has_set_default_values", true).apply();
		}

		// This is the same file that prefs reads above, opened again under another name for the
		// card listeners.
		final SharedPreferences sharedPrefs = getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE);

		// The preference behind incorrectCardKey counts as true when unset, so every guarded card
		// asks first until the user turns it off. Dialogs are made non-cancelable so that only the
		// two buttons can close them.
		rebootCard.setOnClickListener(view -> {
			if (sharedPrefs.getBoolean(getString(R.string.incorrectCardKey), true)) {
				final var dialogBuilder = new DialogBuilder(this);
				dialogBuilder.alertParams.cancelable = false;
				dialogBuilder.setTitle(R.string.app_name);
				dialogBuilder.setMessage(R.string.reboot_ques);
				// For reboot, power off and System UI, "No" only dismisses the dialog. The other
				// guarded cards also show the interstitial when it is ready.
				dialogBuilder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
				dialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> ShellCommand.cmd("reboot").exec());
				dialogBuilder.show();
			} else ShellCommand.cmd("reboot").exec();
		});
		poweroffCard.setOnClickListener(view -> {
			if (sharedPrefs.getBoolean(getString(R.string.incorrectCardKey), true)) {
				final var dialogBuilder = new DialogBuilder(this);
				dialogBuilder.alertParams.cancelable = false;
				dialogBuilder.setTitle(R.string.app_name);
				dialogBuilder.setMessage(R.string.poweroff_ques);
				dialogBuilder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
				// "reboot -p" powers the device off instead of restarting it.
				dialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> ShellCommand.cmd("reboot -p").exec());
				dialogBuilder.show();
			} else ShellCommand.cmd("reboot -p").exec();
		});
		softwareCard.setOnClickListener(view -> {
			if (sharedPrefs.getBoolean(getString(R.string.incorrectCardKey), true)) {
				final var dialogBuilder = new DialogBuilder(this);
				dialogBuilder.alertParams.cancelable = false;
				dialogBuilder.setTitle(R.string.app_name);
				dialogBuilder.setMessage(R.string.softreboot_ques);
				dialogBuilder.setNegativeButton(android.R.string.no, (dialog, which) -> {
					dialog.dismiss();
					if (interstitialAd != null && interstitialAd.isReady()) {
						interstitialAd.showAd();
					}
				});
				dialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
					// The command depends on API level: below Lollipop (API 21) system_server is
					// killed through busybox, and from Lollipop on zygote is restarted through the
					// ctl.restart property.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)//For androids below Lollipop
						ShellCommand.cmd("busybox killall system_server").exec();
					else
						ShellCommand.cmd("setprop ctl.restart zygote").exec();
				});
				dialogBuilder.show();
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)//For androids below Lollipop
					ShellCommand.cmd("busybox killall system_server").exec();
				else
					ShellCommand.cmd("setprop ctl.restart zygote").exec();
			}
		});
		recoveryCard.setOnClickListener(view -> {
			if (sharedPrefs.getBoolean(getString(R.string.incorrectCardKey), true)) {
				final var dialogBuilder = new DialogBuilder(this);
				dialogBuilder.alertParams.cancelable = false;
				dialogBuilder.setTitle(R.string.app_name);
				dialogBuilder.setMessage(R.string.recovery_ques);
				dialogBuilder.setNegativeButton(android.R.string.no, (dialog, which) -> {
					dialog.dismiss();
					if (interstitialAd != null && interstitialAd.isReady()) {
						interstitialAd.showAd();
					}
				});
				dialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> ShellCommand.cmd("reboot recovery").exec());
				dialogBuilder.show();
			} else
				ShellCommand.cmd("reboot recovery").exec();
		});
		bootloaderCard.setOnClickListener(view -> {
			if (sharedPrefs.getBoolean(getString(R.string.incorrectCardKey), true)) {
				final var dialogBuilder = new DialogBuilder(this);
				dialogBuilder.alertParams.cancelable = false;
				dialogBuilder.setTitle(R.string.app_name);
				dialogBuilder.setMessage(R.string.bootloader_ques);
				dialogBuilder.setNegativeButton(android.R.string.no, (dialog, which) -> {
					dialog.dismiss();
					if (interstitialAd != null && interstitialAd.isReady()) {
						interstitialAd.showAd();
					}
				});
				dialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> ShellCommand.cmd("reboot bootloader").exec());
				dialogBuilder.show();
			} else ShellCommand.cmd("reboot bootloader").exec();
		});
		downloadCard.setOnClickListener(view -> {
			if (sharedPrefs.getBoolean(getString(R.string.incorrectCardKey), true)) {
				final var dialogBuilder = new DialogBuilder(this);
				dialogBuilder.alertParams.cancelable = false;
				dialogBuilder.setTitle(R.string.app_name);
				dialogBuilder.setMessage(R.string.download_ques);
				dialogBuilder.setNegativeButton(android.R.string.no, (dialog, which) -> {
					dialog.dismiss();
					if (interstitialAd != null && interstitialAd.isReady()) {
						interstitialAd.showAd();
					}
				});
				dialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> ShellCommand.cmd("reboot download").exec());
				dialogBuilder.show();
			} else
				ShellCommand.cmd("reboot download").exec();
		});
		systemUiCard.setOnClickListener(view -> {
			if (sharedPrefs.getBoolean(getString(R.string.incorrectCardKey), true)) {
				final var dialogBuilder = new DialogBuilder(this);
				dialogBuilder.alertParams.cancelable = false;
				dialogBuilder.setTitle(R.string.app_name);
				dialogBuilder.setMessage(R.string.systemui_ques);
				dialogBuilder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
				// Unlike the other cards, "su" and the kill command are passed to ShellCommand.cmd
				// as two separate arguments.
				dialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> ShellCommand.cmd("su", "killall com.android.systemui").exec());
				dialogBuilder.show();
			} else
				ShellCommand.cmd("su", "killall com.android.systemui").exec();
		});
		safeModeCard.setOnClickListener(view -> {
			if (sharedPrefs.getBoolean(getString(R.string.incorrectCardKey), true)) {
				final var dialogBuilder = new DialogBuilder(this);
				dialogBuilder.alertParams.cancelable = false;
				dialogBuilder.setTitle(R.string.app_name);
				dialogBuilder.setMessage(R.string.safemode_ques);
				dialogBuilder.setNegativeButton(android.R.string.no, (dialog, which) -> {
					dialog.dismiss();
					if (interstitialAd != null && interstitialAd.isReady()) {
						interstitialAd.showAd();
					}
				});
				// The property is set before the reboot so that the next boot sees
				// persist.sys.safemode = 1.
				dialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> ShellCommand.cmd("setprop persist.sys.safemode 1", "reboot").exec());
				dialogBuilder.show();
			} else
				ShellCommand.cmd("setprop persist.sys.safemode 1", "reboot").exec();
		});
		edlCard.setOnClickListener(view -> {
			if (sharedPrefs.getBoolean(getString(R.string.incorrectCardKey), true)) {
				final var dialogBuilder = new DialogBuilder(this);
				dialogBuilder.alertParams.cancelable = false;
				dialogBuilder.setTitle(R.string.app_name);
				dialogBuilder.setMessage(R.string.edl_ques);
				dialogBuilder.setNegativeButton(android.R.string.no, (dialog, which) -> {
					dialog.dismiss();
					if (interstitialAd != null && interstitialAd.isReady()) {
						interstitialAd.showAd();
					}
				});
				dialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> ShellCommand.cmd("reboot edl").exec());
				dialogBuilder.show();
			} else ShellCommand.cmd("reboot edl").exec();
		});
		// The screen card sends a power key event straight away, with no dialog and no preference
		// check.
		screenCard.setOnClickListener(view -> ShellCommand.cmd("input keyevent KEYCODE_POWER").exec());
	}
}
