package com.velmeren.prenoms;

import static com.velmeren.prenoms.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void favouritesAreKeptAsJsonListedSharedOpenedAndRemoved() throws Exception {
        MainActivity first = launch();
        first.addFavori(new Prenom("LOUISE", 2));
        first.addFavori(new Prenom("JEAN-PIERRE", 1));
        first.addFavori(new Prenom("Louise", 2));
        String json = first.getSharedPreferences("favoris", Context.MODE_PRIVATE).getString("liste_favoris", "");
        assertTrue(json.contains("\"name\":\"LOUISE\"") && json.contains("\"name\":\"JEAN-PIERRE\""));

        MainActivity activity = launch();
        assertEquals(2, activity.getFavoris().size());
        RecyclerView list = activity.findViewById(R.id.liste_favori);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Jean-Pierre", ((TextView) row(list, 1).findViewById(R.id.prenom_favori_nom)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.liste_favori_empty).getVisibility());

        Fragment tab = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FavoritesFragment) {
                tab = fragment;
            }
        }
        tab.onOptionsItemSelected(new RoboMenuItem(R.id.menu_favoris_partager));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Voici mes prénoms favoris :\nLouise\nJean-Pierre\n", share.getStringExtra(Intent.EXTRA_TEXT));

        row(list, 0).performClick();
        idle();
        assertEquals("Louise", activity.getSupportActionBar().getTitle());

        ((CheckBox) row(list, 0).findViewById(R.id.prenom_favori_checkbox)).performClick();
        assertFalse(activity.isFavori(new Prenom("LOUISE", 2)));
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(activity.getSharedPreferences("favoris", Context.MODE_PRIVATE)
                .getString("liste_favoris", "").contains("LOUISE"));
    }
}
