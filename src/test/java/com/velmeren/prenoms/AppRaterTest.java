/*
 * Robolectric tests of the rate-the-app prompt, which move the main looper's clock forward to meet
 * its launch and time conditions. act performs five user actions and returns the prompt if one of
 * them showed it. armedPrompt reaches the state where the prompt is due: two launches a day apart,
 * then two minutes of use.
 */
package com.velmeren.prenoms;

import static com.velmeren.prenoms.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private static void wait(Duration duration) {
        // Runs every delayed main-thread message that falls due within the span, as if that much
        // time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Five user actions; returns the rate prompt if one of them showed it. */
    private static AlertDialog act(MainActivity activity) {
        // Clearing the latest dialog first means only a dialog shown during these five actions is
        // counted.
        ShadowDialog.reset();
        for (int i = 0; i < 5; i++) {
            activity.onSearchReset();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static AlertDialog armedPrompt() throws Exception {
        launch();
        wait(Duration.ofDays(1));
        MainActivity activity = launch();
        wait(Duration.ofMinutes(2));
        return act(activity);
    }

    @Test
    public void promptNeedsTwoLaunchesADayAndAMinuteAndLaterWaitsAgain() throws Exception {
        MainActivity activity = launch();
        wait(Duration.ofMinutes(2));
        assertNull(act(activity));
        activity = launch();
        wait(Duration.ofMinutes(2));
        assertNull(act(activity));
        // Two launches are not enough, and neither is a day plus a third launch with no wait after
        // it; 61 seconds after that launch, the prompt appears.
        wait(Duration.ofDays(1));
        activity = launch();
        assertNull(act(activity));
        wait(Duration.ofSeconds(61));
        AlertDialog prompt = act(activity);
        assertEquals("Non merci", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // The neutral button closes the prompt and restarts the wait: neither more actions nor
        // another launch two minutes later brings it back.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(prompt.isShowing());
        assertNull(act(activity));
        activity = launch();
        wait(Duration.ofMinutes(2));
        assertNull(act(activity));
    }

    @Test
    public void okOpensTheStorePageAndNoThanksStopsForGood() throws Exception {
        AlertDialog prompt = armedPrompt();
        // The positive button first opens the store app's market: address for the package.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.velmeren.prenoms", store.getDataString());

        // A browser is registered for the web page, and startActivity is made to check for a
        // handler, so the market: intent has none. The second click must then open the web address
        // instead.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velmeren.prenoms"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        armedPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(web.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

        // The negative button stores dontshowagain in PREF_NAME, and after that even a fully armed
        // prompt never appears.
        armedPrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("PREF_NAME", Context.MODE_PRIVATE)
                .getBoolean("dontshowagain", false));
        assertNull(armedPrompt());
    }
}
