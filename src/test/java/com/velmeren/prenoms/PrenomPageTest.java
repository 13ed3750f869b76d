/*
 * Tests of a single name's page for AMBRE, opened through onSearchRequest with a Criteres built
 * from a name, and of the per-year data list reached from it. openAmbre waits until the summary
 * text is visible, which marks the end of loading, before any assertion reads the page.
 */
package com.velmeren.prenoms;

import static com.velmeren.prenoms.TestApp.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrenomPageTest {

    private static View openAmbre(MainActivity activity) throws Exception {
        // The Criteres is built from a Prenom with a null territory, so the page loads that name's
        // figures.
        activity.onSearchRequest(new Criteres(activity.getCurrentPays(), null, new Prenom("AMBRE", 2)));
        idle();
        View view = page(activity).getView();
        waitFor(() -> view.findViewById(R.id.fiche_resume_stats).getVisibility() == View.VISIBLE);
        return view;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void pageShowsChartSummaryLinesSpinnersAndFavouriteBox() throws Exception {
        MainActivity activity = launch();
        View view = openAmbre(activity);
        assertEquals("Ambre", text(view, R.id.fiche_titre));
        // The summary and record lines are worked out from the stub's yearly rows for 1900 to
        // 2018.
        assertEquals("15148 naissances entre 1900 et 2018", text(view, R.id.fiche_resume_stats));
        assertEquals("Première apparition en 2016", text(view, R.id.fiche_premiere_apparition));
        assertEquals("Record : 5728 naissances en 2017", text(view, R.id.fiche_annee_record));
        assertEquals("Meilleur classement : 1er en 2017", text(view, R.id.fiche_annee_meilleur_classement));

        LineChart chart = view.findViewById(R.id.fiche_prenom_chart);
        LineDataSet births = chart.getData().getDataSetByIndex(0);
        // Births mode plots one point per year: 119 points for 1900 to 2018 inclusive, the last
        // being 2018 with 4033.
        assertEquals(119, births.getEntryCount());
        assertEquals(4033f, births.getEntryForIndex(118).getY(), 0f);
        ((Spinner) view.findViewById(R.id.fiche_spinner_graph_mode)).setSelection(2, false);
        idle();
        LineDataSet ranks = chart.getData().getDataSetByIndex(0);
        assertEquals(3, ranks.getEntryCount());
        assertEquals(12f, ranks.getEntryForIndex(2).getY(), 0f);

        MenuBuilder menu = new MenuBuilder(activity);
        page(activity).onCreateOptionsMenu(menu, activity.getMenuInflater());
        // The favourite toggle is the menu item's action view; after ticking it, isFavori finds
        // "Ambre" in mixed case.
        CheckBox favourite = (CheckBox) menu.findItem(R.id.menu_check_favori).getActionView();
        assertFalse(favourite.isChecked());
        favourite.performClick();
        assertTrue(activity.isFavori(new Prenom("Ambre", 2)));

        Spinner dept = view.findViewById(R.id.fiche_spinner_dpt);
        // A department without this name shows "Prénom non trouvé", hides the chart and leaves the
        // retry button hidden.
        dept.setSelection(2, false);
        waitFor(() -> view.findViewById(R.id.fiche_empty).getVisibility() == View.VISIBLE);
        assertEquals("Prénom non trouvé", text(view, R.id.fiche_empty));
        assertEquals(View.GONE, view.findViewById(R.id.fiche_prenom_chart).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.fiche_empty_retry).getVisibility());
    }

    @Test
    public void dataButtonOpensOneRowPerYearNewestFirst() throws Exception {
        MainActivity activity = launch();
        openAmbre(activity).findViewById(R.id.fiche_bouton_donnee).performClick();
        idle();
        View view = page(activity).getView();
        assertEquals("Ambre en France\nentre 1900 et 2018", text(view, R.id.liste_resume));
        RecyclerView list = view.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 119);

        // Rows run newest first: index 0 is 2018, index 2 is 2016 and index 118 is 1900, while
        // index 3 shows non classé as its rank.
        View newest = row(list, 0);
        assertEquals("2018", text(newest, R.id.donnee_annee));
        // The count line shows births and a two-decimal percentage followed by a literal percent
        // sign.
        assertEquals(String.format("%d naissances (%.2f %%)", 4033, 2.42), text(newest, R.id.donnee_nombre));
        assertEquals("Classement : 12", text(newest, R.id.donnee_classement));
        assertEquals("2016", text(row(list, 2), R.id.donnee_annee));
        assertEquals("non classé", text(row(list, 3), R.id.donnee_classement));
        assertEquals("1900", text(row(list, 118), R.id.donnee_annee));
    }
}
