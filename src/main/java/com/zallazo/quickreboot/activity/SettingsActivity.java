/*
 * Hosts the app's settings screen: onCreate swaps a SettingsFragment into R.id.settings and
 * registers the activity as a listener on the default shared preferences file, and onDestroy
 * unregisters it. The fragment inflates R.xml.prefs, makes the activity the summary provider for
 * the dark-mode row, and wires the other rows to intents that share the app, compose a feedback
 * mail, open web pages or show bundled HTML in dialogs. When the stored dark-mode value changes,
 * onSharedPreferenceChanged maps it to an AppCompatDelegate night mode. The back key and the back
 * image both return to MainActivity2 with a slide animation and close this activity.
 */
package com.zallazo.quickreboot.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.zallazo.quickreboot.R;

import zallazo.BaseActivity;
import zallazo.DialogBuilder;

/**
 * Implements both interfaces so that one instance serves as the dark-mode summary provider for the
 * fragment and as the preference-change listener.
 */
public class SettingsActivity
    extends BaseActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.SummaryProvider<Preference>
{

    /**
     * Does not call super. It starts a fresh MainActivity2 and finishes, so the settings screen
     * leaves the stack. overridePendingTransition comes right after startActivity so the slide
     * applies to that switch.
     */
    @Override
    public void onBackPressed()
    {
        startActivity(new Intent(this, MainActivity2.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    /**
     * Preference list shown inside R.id.settings. All row behaviour is attached in
     * onCreatePreferences.
     */
    public static class SettingsFragment extends androidx.preference.PreferenceFragmentCompat
    {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {
            // Inflate R.xml.prefs and install the requested root screen
            final androidx.preference.PreferenceManager preferenceManager = getPreferenceManager();
            // getPreferenceManager is only set up once the fragment's super.onCreate has run.
            // Failing here gives a clear message instead of a null dereference on the next line.
            if (preferenceManager == null)
            {
                throw new RuntimeException("This should be called after super.onCreate.");
            }
            final PreferenceScreen screen = preferenceManager.inflateFromResource(requireContext(), R.xml.prefs, null);
            Preference preference = screen;
            // A null rootKey keeps the whole inflated screen. Otherwise the key must name a nested
            // PreferenceScreen: a key for any other preference type throws
            // IllegalArgumentException, and so does an unknown key, because the null from
            // findPreference fails instanceof.
            if (rootKey != null)
            {
                final Preference nPreference = screen.findPreference(rootKey);
                boolean success = nPreference instanceof PreferenceScreen;
                if (success)
                {
                    preference = nPreference;
                } else {
                    throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
                }
            }
            final PreferenceScreen screen2 = (PreferenceScreen) preference;
            setPreferenceScreen(screen2);
            // The cast means this fragment only works when hosted by SettingsActivity. That
            // activity then supplies the dark-mode summary through provideSummary.
            findPreference(getString(R.string.dark_mode)).setSummaryProvider((SettingsActivity) getActivity());

            // Every key passed to findPreference(...) must exist in R.xml.prefs, or the listener
            // call on the result fails when the fragment is built.
            findPreference("developerInsta").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Targets one specific app package first. If that app is not installed,
                    // startActivity throws ActivityNotFoundException and the catch opens the same
                    // URI with any handler, such as a browser.
                    Uri uri = Uri.parse(SettingsFragment.this.getString(R.string.instagram));
                    Intent likeIng = new Intent("android.intent.action.VIEW", uri);
                    likeIng.setPackage("com.instagram.android");
                    try {
                        SettingsFragment.this.startActivity(likeIng);
                    }
                    catch (ActivityNotFoundException e) {
                        SettingsFragment.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse((SettingsFragment.this.getString(R.string.instagram)))));
                    }
                    return true;
                }
            });
            findPreference("shareApp").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String appPackageName = SettingsFragment.this.getActivity().getPackageName();
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                String shareBody = SettingsFragment.this.getString(R.string.sharetext);
                // The store link is built from the running package name, so it always points at
                // this app's own listing.
                shareBody += "\n\nhttps://play.google.com/store/apps/details?id=" + appPackageName;
                shareIntent.putExtra("android.intent.extra.SUBJECT", SettingsFragment.this.getString(R.string.app_name));
                shareIntent.putExtra("android.intent.extra.TEXT", shareBody);
                // createChooser makes the system show an app picker every time instead of a
                // remembered default.
                SettingsFragment.this.startActivity(Intent.createChooser((Intent)shareIntent, (CharSequence)(SettingsFragment.this.getString(R.string.shareup))));
                return true;

            }
            });
            findPreference("feedbackApp").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent emailIntent = new Intent("android.intent.action.SEND");
                // emailBody is declared as Object and cast at each append. It collects a device
                // report below blank lines, leaving room for the user to type above it. The
                // finished text is four blank lines, a dashed rule, then one line each for Device
                // (manufacturer and model), SDK Version (API level), App Version (versionName) and
                // Device Type (Tablet or Mobile).
                Object emailBody = new StringBuilder();
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@apps.example"});
                emailIntent.putExtra("android.intent.extra.SUBJECT", SettingsFragment.this.getString(R.string.posted));
                ((StringBuilder)emailBody).append("\n\n\n\n");
                ((StringBuilder)emailBody).append("--------------------------\n");
                ((StringBuilder)emailBody).append("Device: ");
                ((StringBuilder)emailBody).append(Build.MANUFACTURER);
                ((StringBuilder)emailBody).append(" ");
                ((StringBuilder)emailBody).append(Build.MODEL);
                ((StringBuilder)emailBody).append("\n");
                ((StringBuilder)emailBody).append("SDK Version: ");
                ((StringBuilder)emailBody).append(Build.VERSION.SDK_INT);
                ((StringBuilder)emailBody).append("\n");
                ((StringBuilder)emailBody).append("App Version: ");
                Object appV = SettingsFragment.this.getActivity();
                // Starts as a single space so that, if package info cannot be read, the label is
                // still followed by a value. The exception is only printed.
                String versionName = " ";
                try {
                    versionName = ((Context)appV).getPackageManager().getPackageInfo(((Context)appV).getPackageName(), 0).versionName;
                }
                catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                ((StringBuilder)emailBody).append(versionName);
                ((StringBuilder)emailBody).append("\n");
                ((StringBuilder)emailBody).append("Device Type: ");
                // From here on, appV is reused to hold the device-type label. It stays empty if
                // reading the configuration throws.
                appV = "";
                Context context = SettingsFragment.this.getActivity();
                boolean xlarge = false;
                try {
                    // The low four bits of screenLayout hold the platform screen-size class, where
                    // 3 is large and 4 is extra large. Small and normal screens go straight to
                    // Mobile.
                    boolean large = (context.getResources().getConfiguration().screenLayout & 0xF) >= 3;
                    if (large) {
                        // a large screen counts as a tablet only with a diagonal of at least 7 inches
                        try {
                            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                            // Physical size in inches is pixels divided by dots per inch on each
                            // axis. Example: 1200 x 1920 px at 213 dpi gives 5.63 and 9.01 inches,
                            // a diagonal of about 10.6, so the device counts as a Tablet.
                            float yInches = (float)metrics.heightPixels / metrics.ydpi;
                            float xInches = (float)metrics.widthPixels / metrics.xdpi;
                            double diagonalInches = Math.sqrt(yInches * yInches + xInches * xInches);
                            xlarge = diagonalInches >= 7.0;
                        }
                        catch (Exception ignored) {
                        }
                        // If reading the metrics throws, xlarge stays false and a large screen is
                        // reported as Mobile.
                        if (xlarge) {
                            appV = "Tablet";
                        } else {
                            appV = "Mobile";
                        }
                    } else {
                        appV = "Mobile";
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                ((StringBuilder)emailBody).append((String)appV);
                emailIntent.putExtra("android.intent.extra.TEXT", ((StringBuilder)emailBody).toString());
                // The message/rfc822 type narrows the chooser to apps that handle email messages.
                emailIntent.setType("message/rfc822");
                Intent chooser = Intent.createChooser(emailIntent, SettingsFragment.this.getString(R.string.feedback_des));
                SettingsFragment.this.startActivity(chooser);
                return true;

            }
            });
            findPreference("moreApp").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // A plain VIEW intent opens the developer's store page in whatever app handles the
            // link. The terms and privacy rows below open their fixed web pages the same way.
            SettingsFragment.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer")));
            return true;

        }
            });
            findPreference("termsApp").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            SettingsFragment.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://docs.example/terms-conditions.html")));
            return true;

        }
            });
            findPreference("privacyApp").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
                    SettingsFragment.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://docs.example/privacy-policy.html")));
                    return true;


                           }
            });
            // Only attaches a change listener that lets every change through; clicks on it are not
            // handled here.
            findPreference("incorrectCard").setOnPreferenceChangeListener((pref, newValue) -> true);
            findPreference("openApp").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A new WebView is built on every click. It shows the licenses page bundled in
                    // the app's assets.
                    WebView webView = new WebView(SettingsFragment.this.getActivity());
                    webView.loadUrl("file:///android_asset/open_source_licenses.html");
                    // Loading each clicked link into the same view and returning true keeps
                    // navigation inside the dialog instead of handing it to another app.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }
                    });
                    DialogBuilder licensesDialog = new DialogBuilder(SettingsFragment.this.getActivity());
                    licensesDialog.setTitle(R.string.open_source);
                    licensesDialog.setView(webView);
                    // The OK button only dismisses the dialog, and the WebView closes with it.
                    licensesDialog.setPositiveButton((CharSequence) (SettingsFragment.this.getString(android.R.string.ok)), (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    licensesDialog.show();
                    return true;
                }
            });
            findPreference("contributorsApp").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Follows the same pattern as the licenses row, using the contributors asset
                    // page and adding a third button.
                    WebView webView = new WebView(SettingsFragment.this.getActivity());
                    webView.loadUrl("file:///android_asset/contributors.html");
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }
                    });
                    DialogBuilder contributorsDialog = new DialogBuilder(SettingsFragment.this.getActivity());
                    contributorsDialog.setTitle(R.string.contributors);
                    contributorsDialog.setView(webView);
                    contributorsDialog.setPositiveButton((CharSequence) (SettingsFragment.this.getString(android.R.string.ok)), (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    String translationsButtonText = SettingsFragment.this.getString(R.string.supportyou);
                    DialogInterface.OnClickListener translationsListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SettingsFragment.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://github.com/sample-dev/translations")));
                        }
                    };
                    // extra dialog button that opens the translations page
                    DialogBuilder.Params alertParams = contributorsDialog.alertParams;
                    // The neutral button is set through the builder's alertParams fields before
                    // show, so it appears beside OK and opens the translations page.
                    alertParams.neutralButtonText = translationsButtonText;
                    alertParams.neutralButtonListener = translationsListener;
                    contributorsDialog.show();
                    return true;
                }
            });

                        }

    }

    public static final int DEFAULT_FLAGS = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Uses replace rather than add, so when the activity is recreated the container ends up
        // with exactly one SettingsFragment instead of one stacked on the restored fragment.
        fragmentTransaction.replace(R.id.settings, new SettingsFragment());
        fragmentTransaction.commit();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // The up arrow is shown only when the layout supplies an action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Uses the default preferences file name, which is the file the preference fragment stores
        // values in, so changes made on screen reach onSharedPreferenceChanged.
        final SharedPreferences sharedPreferences = getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), 0);
        // Stays registered for the activity's whole lifetime. onDestroy undoes it.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // Repeats onBackPressed's steps, except that here finish runs before
        // overridePendingTransition.
        ImageView bckButton = (ImageView) findViewById(R.id.backImg);
        bckButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(SettingsActivity.this, MainActivity2.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Must use the same file name as onCreate so the unregister matches the registration.
        final SharedPreferences sharedPreferences = getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), 0);
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s)
    {
        // Reacts only to the dark-mode key. Any other key, or a null key or preferences object, is
        // ignored.
        String dMo = getString(R.string.dark_mode);
        if (s != null && sharedPreferences != null && s.equals(dMo))
        {
            String[] strArray = getResources().getStringArray(R.array.dark_mode_values);

            // Re-reads the value from the default file instead of the argument, falling back to
            // dark_mode_def_value when the key is unset.
            SharedPreferences sharedPreferences3 = getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), 0);

            String dMoSettings = sharedPreferences3.getString(getString(R.string.dark_mode),
                    getString(R.string.dark_mode_def_value));
            // dark_mode_values must hold at least four entries. Indices 0 to 3 map to no night
            // mode, night mode, follow system and auto battery. A stored value that matches none
            // of them leaves the current mode unchanged.
            if (dMoSettings.equals(strArray[0]))
            {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            if (dMoSettings.equals(strArray[1]))
            {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
            if (dMoSettings.equals(strArray[2]))
            {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }
            if (dMoSettings.equals(strArray[3]))
            {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
            }

        }

    }

    @Override
    public CharSequence provideSummary(Preference p)
    {
        // Assumes p is a ListPreference, since it is registered only on the dark-mode row. For
        // that key it returns the visible entry label of the stored value rather than the raw
        // value. Any other key gets null, which means no summary.
        ListPreference preference = (ListPreference) p;
        String key = preference.getKey();
        if (key != null && key.equals(getString(R.string.dark_mode)))
        {
            return preference.getEntry();
        }
        return null;
    }


}
