/*
 * Robolectric tests of the main screen's layout and behaviour. They cover three bottom tabs tied
 * to a ViewPager with per-tab titles, the welcome dialog and its don't-show-again box, detail
 * pages stacked above the tabs, and the offline check before a search. page(activity) is null when
 * no detail page is stacked.
 */
package com.velmeren.prenoms;

import static com.velmeren.prenoms.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsThreeTabsAndTheWelcomeDialogUntilDismissedForGood() throws Exception {
        MainActivity activity = launch();
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(3, nav.getMenu().size());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Palmarès", activity.getSupportActionBar().getTitle());

        // Selecting a bottom item moves the pager to the matching page, and the action bar title
        // follows the selected tab.
        nav.setSelectedItemId(R.id.action_recherche);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Trouver un prénom", activity.getSupportActionBar().getTitle());
        nav.setSelectedItemId(R.id.action_favorites);
        idle();
        assertEquals("Favoris", activity.getSupportActionBar().getTitle());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.accueil_neplusmontrer)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());

        ShadowDialog.reset();
        launch();
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next == null || !next.isShowing());
    }

    @Test
    public void detailPagesStackOverTheTabsWithUpArrowTitleAndIcon() throws Exception {
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.palmares_liste);
        View nav = activity.findViewById(R.id.bottom_navigation);

        // Tapping the first ranking row opens the name page over the tabs, hides the bottom bar,
        // and turns on both the up arrow and the home icon.
        row(list, 0).performClick();
        idle();
        assertTrue(page(activity) instanceof PrenomFragment);
        ActionBar bar = activity.getSupportActionBar();
        assertEquals("Gabriel", bar.getTitle());
        assertEquals(View.GONE, nav.getVisibility());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);

        // The home item removes the page: the bottom bar returns, the tab's title comes back and
        // the up arrow is turned off.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        assertNull(page(activity));
        assertEquals(View.VISIBLE, nav.getVisibility());
        assertEquals("Palmarès", bar.getTitle());
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void searchWithoutConnectionShowsToast() throws Exception {
        MainActivity activity = launch();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes PrenomUtils.isOnline return false, so the search button
        // shows a toast and opens no page.
        shadowOf(manager).setActiveNetworkInfo(null);

        activity.findViewById(R.id.bouton_rechercher_critere).performClick();
        idle();
        assertEquals("Aucune connexion Internet", ShadowToast.getTextOfLatestToast());
        assertNull(page(activity));
    }
}
