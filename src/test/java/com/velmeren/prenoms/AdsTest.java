/*
 * Robolectric tests for the ad-removal flow. They cover the banner and menu item visibility, the
 * timing of the interstitial, and a purchase flag stored in shared preferences that survives a
 * relaunch. A purchase is simulated through BillingClient.setPurchasedForTest, and it is cleared
 * after each test so that a bought state cannot carry over into other tests.
 */
package com.velmeren.prenoms;

import static com.velmeren.prenoms.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void forgetPurchase() {
        BillingClient.setPurchasedForTest(null);
    }

    /**
     * Builds a throwaway menu by letting each PalmaresFragment inflate its options into it, then
     * reads the remove-ads item from that menu.
     */
    private static boolean removeAdsVisible(MainActivity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PalmaresFragment) {
                fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
            }
        }
        return menu.findItem(R.id.menu_remove_ads).isVisible();
    }

    private static boolean stored(MainActivity activity) {
        // Reads the flag that is written when the purchase succeeds; a missing key reads as false.
        return activity.getSharedPreferences("ADDS", Context.MODE_PRIVATE).getBoolean("isRemoveAds", false);
    }

    @Test
    public void unpaidShowsBannerAndInterstitialAfterThirtySecondsAndLeavingTheFlowBuysNothing() throws Exception {
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertTrue(removeAdsVisible(activity));

        // interstitialAd is private, so it is read by reflection; renaming the field breaks this
        // test.
        Field field = MainActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        InterstitialAd interstitial = (InterstitialAd) field.get(activity);
        // A reset right after launch leaves the ad loaded. Only after more than thirty seconds of
        // main-looper time does a second reset show the ad and use it up.
        activity.onSearchReset();
        assertTrue(interstitial.isLoaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        activity.onSearchReset();
        assertFalse(interstitial.isLoaded());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertFalse(stored(activity));
    }

    @Test
    public void purchaseFromTheWelcomeDialogRemovesBannerAndMenuItemForGood() throws Exception {
        MainActivity activity = launch();
        BillingClient.setPurchasedForTest("remove_ads");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertTrue(stored(activity));
        assertFalse(removeAdsVisible(activity));

        ShadowDialog.reset();
        // A fresh launch must read the stored flag: no banner and no welcome dialog at all.
        MainActivity next = launch();
        assertEquals(View.GONE, next.findViewById(R.id.adView).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
