/*
 * End-to-end test of favourites against the stub web service on localhost:8080. It adds names,
 * checks that they are stored as JSON in shared preferences, reloads them into the favourites tab,
 * shares them, opens a name page and removes one. The service's counter for Jean-Pierre is
 * compared with its starting value, so the test works whatever count the service holds.
 */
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

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /** The web service's favourite count of Jean-Pierre, read by adding one and taking it back. */
    private static int serviceCount() throws Exception {
        // Each post answers with the counter after the change, so count - 1 is the value before
        // the add, and the second post restores it. Example: an answer of 4 after adding gives 3.
        int count = post("1");
        post("0");
        return count - 1;
    }

    private static int post(String ajout) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8080/favori").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("pays=FR&prenom=JEAN-PIERRE&sexe=1&ajout=" + ajout).getBytes());
        String body = new String(connection.getInputStream().readAllBytes());
        // Keeps only the digits after "favoris":. If the body lacks that key, replaceAll leaves it
        // unchanged and parseInt throws.
        return Integer.parseInt(body.replaceAll(".*\"favoris\":(\\d+).*", "$1"));
    }

    @Test
    public void favouritesAreKeptAsJsonListedSharedOpenedAndRemoved() throws Exception {
        MainActivity first = launch();
        int count = serviceCount();
        first.addFavori(new Prenom("LOUISE", 2));
        first.addFavori(new Prenom("JEAN-PIERRE", 1));
        // Only Jean-Pierre is checked at the service; the update is sent asynchronously, hence the
        // waitFor.
        waitFor(() -> serviceCount() == count + 1);
        // "Louise" differs only in case from "LOUISE", and the relaunched activity still holds two
        // favourites.
        first.addFavori(new Prenom("Louise", 2));
        String json = first.getSharedPreferences("favoris", Context.MODE_PRIVATE).getString("liste_favoris", "");
        assertTrue(json.contains("\"name\":\"LOUISE\"") && json.contains("\"name\":\"JEAN-PIERRE\""));

        // A second launch reads the favourites back from the stored JSON.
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
        // The shared text lists the names as formatted for display, one per line, in the order
        // they were added.
        assertEquals("Voici mes prénoms favoris :\nLouise\nJean-Pierre\n", share.getStringExtra(Intent.EXTRA_TEXT));

        row(list, 0).performClick();
        idle();
        assertEquals("Louise", activity.getSupportActionBar().getTitle());

        ((CheckBox) row(list, 1).findViewById(R.id.prenom_favori_checkbox)).performClick();
        assertFalse(activity.isFavori(new Prenom("JEAN-PIERRE", 1)));
        assertEquals(1, list.getAdapter().getItemCount());
        waitFor(() -> list.getChildCount() == 1);
        assertFalse(activity.getSharedPreferences("favoris", Context.MODE_PRIVATE)
                .getString("liste_favoris", "").contains("JEAN-PIERRE"));
        waitFor(() -> serviceCount() == count);
    }
}
