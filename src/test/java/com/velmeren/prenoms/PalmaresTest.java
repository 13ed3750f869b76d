/*
 * Tests of the ranking tab against the stub service. They cover paging by a hundred names with a
 * trailing row, favourite stars, and the gender, department, year and region spinners, each of
 * which reloads the list.
 */
package com.velmeren.prenoms;

import static com.velmeren.prenoms.TestApp.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PalmaresTest {

    /**
     * Returns the rank-prefixed name label of the row, e.g. "1. Gabriel".
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.prenom_data_nom)).getText().toString();
    }

    @Test
    public void rankingPagesByHundredAndStarsFavourites() throws Exception {
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.palmares_liste);
        // There are 101 items: a hundred names plus a last row of view type 2, which loads the
        // next page when clicked.
        assertEquals(101, list.getAdapter().getItemCount());
        assertEquals("1. Gabriel", name(list, 0));
        assertEquals(String.format("%,d", 5136),
                ((TextView) row(list, 0).findViewById(R.id.prenom_data_nombre)).getText().toString());
        assertEquals(2, list.getAdapter().getItemViewType(100));

        row(list, 100).performClick();
        // The next page brings 34 more names, 135 in all, and the last row then has view type 1
        // instead of 2.
        waitFor(() -> list.getAdapter().getItemCount() == 135);
        assertEquals("101. Élise", name(list, 100));
        assertEquals(1, list.getAdapter().getItemViewType(134));

        ((CheckBox) row(list, 1).findViewById(R.id.checkbox_favori)).performClick();
        assertTrue(activity.isFavori(new Prenom("LOUISE", 2)));
        ((CheckBox) row(list, 1).findViewById(R.id.checkbox_favori)).performClick();
        assertFalse(activity.isFavori(new Prenom("LOUISE", 2)));
    }

    @Test
    public void filtersReloadTheRankingForGenderDepartmentAndRegion() throws Exception {
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.palmares_liste);
        Spinner gender = activity.findViewById(R.id.palmares_spinner_genre);
        Spinner dept = activity.findViewById(R.id.palmares_spinner_dpt);
        Spinner region = activity.findViewById(R.id.palmares_spinner_pays);
        Spinner year = activity.findViewById(R.id.palmares_spinner_annee);
        assertEquals(2018, year.getSelectedItem());

        // setSelection with animate false still reaches the selection listener; each change
        // triggers a reload, hence the waitFor calls.
        gender.setSelection(1, false);
        waitFor(() -> name(list, 0).equals("1. Louise") && name(list, 1).equals("2. Emma"));

        gender.setSelection(0, false);
        dept.setSelection(2, false);
        assertEquals("Paris", ((Territory) dept.getSelectedItem()).territoryName);
        waitFor(() -> list.getAdapter().getItemCount() == 15 && name(list, 1).equals("2. Alice"));
        // At this year index the stub has no rows for Paris, so the empty view is shown.
        year.setSelection(48, false);
        waitFor(() -> activity.findViewById(R.id.palmares_empty).getVisibility() == View.VISIBLE);

        // Switching region hides the department spinner and moves the year to 2015, that region's
        // last year.
        region.setSelection(1, false);
        waitFor(() -> list.getAdapter().getItemCount() > 1 && name(list, 0).equals("1. Emma") && name(list, 1).equals("2. Noah"));
        assertEquals(View.GONE, dept.getVisibility());
        assertEquals(2015, year.getSelectedItem());
    }
}
