/*
 * Decides when to ask the user to rate the app, and shows that request as a dialog. onAppLaunch
 * must run at each launch. It restarts the session clock, counts launches and stores the first
 * launch time in the "PREF_NAME" preferences, then sets the static promptReady flag.
 * showRatePrompt later checks that flag and the session clock, and shows the dialog at most once
 * per arming. It then zeroes the counters so the cycle starts over. The "no thanks" button stores
 * "dontshowagain", which stops all later counting and prompting.
 */
package com.velmeren.prenoms;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

public class AppRater {
    /**
     * Minimum age of the stored first launch before the prompt can be armed, converted to
     * milliseconds below (1 day = 86,400,000 ms).
     */
    private static final int daysUntilPrompt = 1;
    /**
     * With 2, the second launch after a reset is the earliest one that can arm the prompt.
     */
    private static final int launchesUntilPrompt = 2;
    /**
     * Static, so it lives for the process; every onAppLaunch clears it first, and showRatePrompt
     * clears it after showing.
     */
    private static boolean promptReady;
    /**
     * Time the current session started, in ms; it keeps the prompt out of the session's first
     * minute.
     */
    private static long sessionStart;

    public static void onAppLaunch(final Context context) {
        promptReady = false;
        sessionStart = System.currentTimeMillis();

        SharedPreferences prefs = context.getSharedPreferences("PREF_NAME", Context.MODE_PRIVATE);
        // An opted-out user returns here after promptReady was cleared above, so showRatePrompt
        // returns false for them.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);

        // Get date of first launch
        Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no reference time yet, which is also the state after showRatePrompt
        // resets it, so this launch becomes the new first launch.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", dateFirstLaunch);
        }

        editor.apply();

        // Wait at least n days before opening
        if (launchCount >= launchesUntilPrompt) {
            // Example: the first launch at time T stores count 1. A second launch at T +
            // 90,000,000 ms has count 2 and is past T + 86,400,000, so the prompt is armed. A
            // second launch one hour after T is not, but any later launch past the day arms it,
            // because the count keeps growing.
            if (System.currentTimeMillis() >= dateFirstLaunch + (daysUntilPrompt * 24 * 60 * 60 * 1000)) {
                promptReady = true;
            }
        }
    }

    /**
     * Returns true only when the dialog was actually shown; callback may be null.
     */
    public static boolean showRatePrompt(final Context context, final RateCallback callback) {
        if (!promptReady) {
            return false;
        }

        // Ne pas proposer de noter dans la minute qui suit le lancement de l'application
        if (System.currentTimeMillis() < sessionStart + 1000 * 60) {
            return false;
        }

        AlertDialog.Builder builder;
        // API 21 and later get the Material light alert theme; older versions use the default
        // builder theme.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        builder.setTitle(R.string.rate_the_app);
        builder.setMessage(R.string.please_rate);
        builder.setPositiveButton(R.string.ok_exclamation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onRateClicked();
                }
                //Try Google play, else its web page
                try {
                    // The market: scheme targets an installed store app; if no activity handles
                    // it, ActivityNotFoundException sends the user to the store web page instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }

                dialog.dismiss();
            }
        });
        // Only dismisses the dialog; the counters were already reset when it opened, so the prompt
        // returns after another full cycle.
        builder.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences prefs = context.getSharedPreferences("PREF_NAME", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }
                dialog.dismiss();
            }
        });
        builder.setIcon(R.drawable.ic_star);
        builder.show();

        if (callback != null) {
            callback.onPromptShown();
        }

        // Runs as soon as the dialog is shown, whichever button is pressed later, so the next
        // prompt needs fresh launches and a new first-launch time.
        promptReady = false;
        // Remettre le compteur du nombre de lancements à 0
        SharedPreferences.Editor editor = context.getSharedPreferences("PREF_NAME", Context.MODE_PRIVATE).edit();
        editor.putLong("launch_count", 0);
        editor.putLong("date_firstlaunch", 0);
        editor.apply();
        return true;
    }

    /**
     * Optional hooks: onPromptShown after the dialog appears, and onRateClicked before the store
     * is opened.
     */
    interface RateCallback{
        public void onPromptShown();
        public void onRateClicked();
    }
}
