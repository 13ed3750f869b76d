/*
 * Robolectric tests of the name search, driven through MainActivity. They cover the live count
 * shown while the form is edited, the result page (its summary, paging and detail navigation), the
 * empty and failure states, and reloading after recreation. Every test but the last first goes
 * through TestApp.launch, which starts the local web service and waits for the ranking. Each check
 * then uses waitFor, which runs the main looper until the awaited text or row count shows. The
 * expected figures (135 names, 3 for "jean", 2 after the length choice) come from the data that
 * service reads.
 */
package com.velmeren.prenoms;

import static com.velmeren.prenoms.TestApp.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void everyChangeOfTheFormUpdatesTheLiveCount() throws Exception {
        MainActivity activity = launch();
        TextView count = activity.findViewById(R.id.recherche_nb_resultats);
        // With the form untouched every name matches, so the count starts at 135, the same total
        // the result list later reaches page by page.
        waitFor(() -> count.getText().toString().equals("135 prénoms"));

        EditText debut = activity.findViewById(R.id.edit_prenom_debut);
        debut.setText("jean");
        waitFor(() -> count.getText().toString().equals("3 prénoms"));
        debut.setText("jea");
        debut.setText("jean");
        // The answer for "jea" arrives after the form went back to "jean" and is dropped.
        Thread.sleep(500);
        idle();
        // A change made after a dropped answer is counted normally; "jea" gives the same 3 names
        // as "jean" in this data.
        debut.setText("jea");
        waitFor(() -> count.getText().toString().equals("3 prénoms"));
        ((Spinner) activity.findViewById(R.id.spinner_longueur)).setSelection(4, false);
        waitFor(() -> count.getText().toString().equals("2 prénoms"));
        ((EditText) activity.findViewById(R.id.edit_prenom_fin)).setText("zzz");
        // No match shows this phrase rather than "0 prénoms".
        waitFor(() -> count.getText().toString().equals("Aucun prénom trouvé"));
    }

    @Test
    public void resultListDescribesTheCriteriaAndPagesWithAMoreRow() throws Exception {
        MainActivity activity = launch();
        // The search button puts the result page into container2, so the test reads it back
        // through page().
        activity.findViewById(R.id.bouton_rechercher_critere).performClick();
        idle();
        SearchResultsFragment page = (SearchResultsFragment) page(activity);
        View view = page.getView();
        // The summary puts the default criteria into words (every sex, France, 1900 to 2018), with
        // a line break after the sex.
        assertEquals("Prénoms Tous les genres \nen France entre 1900 et 2018",
                ((TextView) view.findViewById(R.id.liste_resume)).getText().toString());
        assertEquals("Résultats de la recherche", activity.getSupportActionBar().getTitle());

        RecyclerView list = view.findViewById(R.id.list);
        // A page holds 50 names, and the 51st row, of view type 2, is the row that loads the next
        // page.
        waitFor(() -> list.getAdapter().getItemCount() == 51);
        assertEquals(2, list.getAdapter().getItemViewType(50));
        // Clicking that row appends 50 names and a new type-2 row at 100. The third page adds the
        // last 35 names and no such row, so the 135 rows end with a name row of type 1.
        row(list, 50).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 101);
        assertEquals(2, list.getAdapter().getItemViewType(100));
        row(list, 100).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 135);
        assertEquals(1, list.getAdapter().getItemViewType(134));

        // The first row opens that name's detail page, whose title is the name.
        row(list, 0).performClick();
        idle();
        assertTrue(page(activity) instanceof PrenomFragment);
        assertEquals("Hugo", activity.getSupportActionBar().getTitle());

        // Back must return to the result page with all three pages still there (135 rows, progress
        // bar hidden) rather than starting over at the first page.
        activity.onBackPressed();
        idle();
        View back = page(activity).getView();
        assertEquals(135, ((RecyclerView) back.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals(View.GONE, back.findViewById(R.id.liste_progress).getVisibility());
    }

    @Test
    public void emptyResultsSayNoNameFoundAndErrorsShowTheRetrySnackbarOnTheSecondFailure() throws Exception {
        MainActivity activity = launch();
        ((EditText) activity.findViewById(R.id.edit_prenom_debut)).setText("zzz");
        activity.findViewById(R.id.bouton_rechercher_critere).performClick();
        idle();
        SearchResultsFragment page = (SearchResultsFragment) page(activity);
        TextView empty = page.getView().findViewById(R.id.liste_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Aucun prénom trouvé", empty.getText().toString());

        View progress = page.getView().findViewById(R.id.liste_progress);
        View decor = activity.getWindow().getDecorView();
        // With the server down, refresh requests fail. The finally block restarts it so that the
        // retry below and later tests have a server again.
        stopServer();
        try {
            page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_recherche_actualiser));
            // The first failure only hides the progress bar; the retry snackbar must not appear
            // yet.
            waitFor(() -> progress.getVisibility() == View.GONE);
            assertNull(findText(decor, "Réessayer"));
            page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_recherche_actualiser));
            // The second failure in a row shows the snackbar. It is looked up from the decor view
            // because it lies outside the fragment's views.
            waitFor(() -> findText(decor, "Réessayer") != null);
        } finally {
            startServer();
        }
        // Retrying against the restarted server must bring back the empty-result message.
        findText(decor, "Réessayer").performClick();
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void recreatedResultListLoadsItsFirstPageAgain() throws Exception {
        startServer();
        // The activity is built here rather than through launch because recreate needs the
        // controller; this test does not wait for the ranking.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.bouton_rechercher_critere).performClick();
        idle();
        // The result page restored in the new activity must load its first 50 names plus the more
        // row again.
        RecyclerView list = page(controller.recreate().get()).getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 51);
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals text.
     * contentEquals compares a styled CharSequence by its characters, and the method returns null
     * when nothing matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
