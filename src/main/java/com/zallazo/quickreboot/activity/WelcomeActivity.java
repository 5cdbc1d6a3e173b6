/*
 * Shows a first-run screen that reports whether root access is available and gates entry to
 * MainActivity2 on it. onCreate binds the views, starts a RootChecker holding an su command, wires
 * two card clicks and finally reads the isIntroOpened flag from myPrefs. Both clicks branch on
 * ShellCommand.isRooted(). With root, the root card turns green, and the privacy card opens
 * MainActivity2 and stores the flag. Without root, the card turns red and the privacy card opens
 * this app's store listing. Once the flag is set, later launches jump straight to MainActivity2
 * and finish.
 */
package com.zallazo.quickreboot.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zallazo.quickreboot.R;
import com.google.android.material.card.MaterialCardView;

import zallazo.BaseActivity;
import zallazo.RootChecker;
import zallazo.RootCommand;
import zallazo.ShellCommand;

import java.util.concurrent.ExecutorService;

public class WelcomeActivity extends BaseActivity
{

    public static final int INITIAL_FLAGS = 0;

    /**
     * View references filled in onCreate. They are null before it runs.
     */
    public MaterialCardView rootCheckCard;
    public TextView rootCheckText;
    public MaterialCardView privacyCard;
    public TextView continueButton;
    public TextView rootCheckTitle;
    public TextView rootCheckDescription;
    public LinearLayout rootCheckLinear;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        rootCheckCard = findViewById(R.id.welcomeRootCheckCard);
        rootCheckText = findViewById(R.id.welcomeRootCheckText);
        rootCheckLinear = findViewById(R.id.welcomeRootCheckLinear);

        rootCheckTitle = findViewById(R.id.welcomeRootCheckTitle);

        rootCheckDescription = findViewById(R.id.welcomeRootCheckDescription);
        // Lets links inside the description text respond to taps.
        rootCheckDescription.setMovementMethod(LinkMovementMethod.getInstance());

        privacyCard = findViewById(R.id.welcomePrivacyCard);
        continueButton = findViewById(R.id.welcomeContinue);

        // Run "su" up front, before the user asks for the root check
        String[] cmd = {"su"};
        ExecutorService executor = ShellCommand.EXECUTOR;
        RootChecker checker = new RootChecker(false);
        // Queues the su command and starts the checker. The click handlers below never read
        // checker; they query ShellCommand.isRooted() instead.
        checker.commands.add(new RootCommand(cmd));
        checker.execute();


        rootCheckCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Both branches reveal rootCheckLinear and set the continue label, so the label
                // matches what privacyCard does for the same rooted state.
                if (ShellCommand.isRooted())
                {
                    rootCheckCard.setCardBackgroundColor(ContextCompat.getColor(WelcomeActivity.this, R.color.green));
                    rootCheckCard.setStrokeColor(ContextCompat.getColor(WelcomeActivity.this, R.color.green));
                    rootCheckText.setTextColor(getResources().getColor(R.color.white));
                    rootCheckText.setText(R.string.root_positive);
                    rootCheckLinear.setVisibility(View.VISIBLE);
                    rootCheckTitle.setText(R.string.root_great);
                    rootCheckDescription.setText(R.string.root_great_des);
                    continueButton.setText(R.string.welcome_continue);
                }
                else
                {
                    rootCheckCard.setCardBackgroundColor(ContextCompat.getColor(WelcomeActivity.this, R.color.red));
                    rootCheckCard.setStrokeColor(ContextCompat.getColor(WelcomeActivity.this, R.color.red));
                    rootCheckText.setTextColor(getResources().getColor(R.color.white));
                    rootCheckText.setText(R.string.root_negatives);
                    rootCheckLinear.setVisibility(View.VISIBLE);
                    rootCheckTitle.setText(R.string.root_sad);
                    rootCheckDescription.setText(R.string.root_sad_des);
                    continueButton.setText(R.string.welcome_delete);
                }

            }

        });

        privacyCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When rooted, the flag is written with apply before finish, so the next launch
                // skips this screen.
                if (ShellCommand.isRooted())
                {
                    startActivity(new Intent(WelcomeActivity.this, MainActivity2.class));
                    //Set the boolean true so that the next time this activity won't open
                    SharedPreferences sharedpreferences = getApplicationContext()
                            .getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean("isIntroOpened", true);
                    editor.apply();
                    finish();
                } else
                {
                    // When not rooted, the market scheme opens the store app. If no app handles
                    // it, ActivityNotFoundException falls back to the web listing for the same
                    // package.
                    String appPackageName = getPackageName();
                    try
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + appPackageName)));
                    }
                    catch (ActivityNotFoundException anfe)
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            }

        });


        final SharedPreferences getPrefs = getApplicationContext()
                .getSharedPreferences("myPrefs", Context.MODE_PRIVATE);

        // Defaults to false, so a fresh install stays on this screen.
        boolean introOpened = getPrefs.getBoolean("isIntroOpened", false);

        // This check runs after the su command and the listeners are set up, so those steps still
        // happen on launches that redirect.
        if (introOpened)
        {
            Intent i = new Intent(getApplicationContext(), MainActivity2.class);
            startActivity(i);
            finish();
        }

    }
}
