/*
 * Shows a ranked list of the most given first names for the country, department, year and gender
 * chosen in four spinners, fetched one page of up to 100 rows at a time. Spinner changes rebuild
 * searchCriteria, and loadResults sends a request only when those criteria differ from
 * lastCriteria. Responses come back through PrenomFetcher callbacks and go to onResultsLoaded.
 * That method merges the page into the results list shared with PrenomAdapter, adds or drops a
 * trailing load-more item, and reports back to the host's SearchListener. Setup is split over
 * onAttach, onCreateView and onActivityCreated, and the first load relies on state from both
 * earlier steps.
 */
package com.velmeren.prenoms;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONException;

public class PalmaresFragment extends Fragment
        implements FavoritesRefresher,
        PrenomAdapter.PrenomListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Rows shown in the list. The adapter holds this same list, so changes here appear after
     * notifyDataSetChanged. It may end with one PrenomStatItem acting as the load-more row.
     */
    private ArrayList<PrenomResult> results;
    /**
     * Counts failed loads so the retry snackbar shows only on every second failure.
     */
    private long retryCount;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private ProgressBar progressBar;
    private PrenomAdapter adapter;
    private Spinner yearSpinner, deptSpinner, paysSpinner,
            genderSpinner;
    /**
     * Criteria of the last request sent, kept to skip repeat requests. It is set to null after a
     * failure or a refresh so the same criteria can be fetched again.
     */
    private Criteres lastCriteria;
    /**
     * Criteria built from the current spinner values; a response whose criteria do not equal it is
     * dropped as stale.
     */
    private Criteres searchCriteria;
    private View rootView;
    private SearchListener searchListener;
    private FavorisStore favoris;
    /**
     * Offset and limit of the last request, reused by the snackbar's retry action.
     */
    private int lastOffset;
    private int lastLimit;

    public PalmaresFragment() { }

    /**
     * The adapter always shows ranks. showCount decides whether counts are shown, and
     * onResultsLoaded updates it from each result's region.
     */
    private void createAdapter(boolean showCount) {
        adapter = new PrenomAdapter(getActivity(),
                R.layout.affichage_prenom_data,
                results, this, favoris, true, showCount);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads the spinners into a fresh searchCriteria, stamps it with the page window, and sends a
     * request unless it equals lastCriteria.
     */
    private void loadResults(final int offset, final int limit) {
        // Skip the search if the criteria did not change.
        readCriteriaFromSpinners();

        // Offset and limit are part of the criteria, so loading the next page counts as a change
        // even when no spinner moved.
        searchCriteria.rang = limit;
        searchCriteria.position = offset;

        if (searchCriteria.equals(lastCriteria)) return;
        // Recorded before sending, so a second call with the same spinners and offset is ignored
        // while the first request is still loading.
        lastCriteria = (Criteres)searchCriteria.clone();

        lastLimit = limit;
        lastOffset = offset;

        String trackingName;
        if (searchCriteria.hasDepartement()) {
            trackingName = searchCriteria.pays.code + "-" + searchCriteria.departement.territoryCode;
        } else {
            trackingName = searchCriteria.pays.code;
        }

        trackingName = "" + searchCriteria.anneeDebut;
        if (searchCriteria.masculin && !searchCriteria.feminin) {
            trackingName += " M ";
        }

        if (searchCriteria.feminin && !searchCriteria.masculin) {
            trackingName += " F ";
        }

        progressBar.setVisibility(View.VISIBLE);

        searchCriteria.rang = limit;
        searchCriteria.position = offset;
        // A separate copy is sent, so setting rang and position on searchCriteria for a later page
        // does not change the object this request carries.
        final Criteres cloned = (Criteres)searchCriteria.clone();
        PrenomFetcher.fetch(getActivity(), cloned, new PrenomFetcher.FetchCallback() {
            @Override
            public void onSuccess(Object requester, String json) {
                // The callback may arrive after the criteria have changed.
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                // Only the response for the current criteria and the requested offset is used. For
                // example, after the year changes, a late page for the old year is ignored.
                if (searchCriteria == null || !searchCriteria.equals(requester)
                        || searchCriteria.position != offset) {
                    return;
                }

                Criteres criteria = null;
                ArrayList<PrenomResult> parsedResults = null;

                // An empty body is a failure, as in onError.
                if (json.length() > 0) {
                    // On a parse error lastCriteria is cleared so the same search can be retried,
                    // and onResultsLoaded receives a null page.
                    try {
                        parsedResults = PrenomResult.parseResults(json);
                        onResultsLoaded((Criteres)requester, parsedResults);
                        // Recorded again after a good page so the same spinner values do not fetch
                        // again.
                        lastCriteria = (Criteres)searchCriteria.clone();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        lastCriteria = null;
                        if (requester instanceof Criteres) {
                            criteria = (Criteres)requester;
                        }
                        onResultsLoaded(criteria, parsedResults);
                    }
                    progressBar.setVisibility(View.GONE);
                } else {
                    lastCriteria = null;
                    onResultsLoaded((Criteres) requester, null);
                }
            }

            @Override
            public void onError(Object requester, VolleyError error) {
                // The callback may arrive after the fragment was detached.
                if (getActivity() == null || !isAdded()) return;

                // Clearing lastCriteria lets the same criteria be requested again, either by the
                // retry action or by a spinner change.
                lastCriteria = null;
                Criteres criteria = null;
                if (requester instanceof Criteres) criteria = (Criteres)requester;
                onResultsLoaded(criteria, null);
            }
        });
    }

    /**
     * retryCount starts at 0. The first failure makes it 1 and returns; the second makes it 2 and
     * shows the snackbar, and so on.
     */
    private void showRetrySnackbar() {
        // Show the message every 2 times a retry was needed
        if (++retryCount % 2 == 1) return;

        Snackbar snackbar = Snackbar.make(rootView, R.string.erreur_survenue, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.reesayer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so loadResults does not skip the retry as a repeat of the failed
                // criteria.
                lastCriteria = null;
                loadResults(lastOffset, lastLimit);
            }
        });
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    /**
     * Gender spinner positions are 0 for all, 1 for girls and 2 for boys. Position 1 gives boys
     * false and girls true, position 2 the reverse, and 0 keeps both true. The selected year is
     * passed for both year arguments.
     */
    private void readCriteriaFromSpinners() {
        int minYear = (int)yearSpinner.getSelectedItem();
        boolean boys = genderSpinner.getSelectedItemPosition() != 1;
        boolean girls = genderSpinner.getSelectedItemPosition() != 2;

        searchCriteria = new Criteres((Region) paysSpinner.getSelectedItem(), "", "",
                minYear, minYear, Criteres.Longueur.TOUTE, girls, boys);

        // The department is kept only when the region has departments, so criteria for other
        // regions carry none.
        if (searchCriteria.pays.hasDepartments()) {
            searchCriteria.departement = (Territory) deptSpinner.getSelectedItem();
        } else {
            searchCriteria.departement = null;
        }
    }

    /**
     * The year range and default come from the department when one is set, otherwise from the
     * region. A year already selected is clamped into the new range: 2020 with a 1900 to 2018
     * range becomes 2018, selected at index 118.
     */
    private void updateYearSpinner() {
        int firstYear;
        int lastYear;
        int defaultYear;
        int selectedYear;

        if (searchCriteria.hasDepartement()) {
            firstYear = searchCriteria.departement.startYear;
        } else {
            firstYear = searchCriteria.pays.getFirstYear();
        }

        if (searchCriteria.hasDepartement()) {
            lastYear = searchCriteria.departement.endYear;
        } else {
            lastYear = searchCriteria.pays.getLastYear();
        }

        if (searchCriteria.hasDepartement()) {
            defaultYear = searchCriteria.departement.endYear;
        } else {
            defaultYear = searchCriteria.pays.getLastYear();
        }

        if (yearSpinner.getSelectedItem() != null) {
            int currentYear = Math.min((int) yearSpinner.getSelectedItem(), lastYear);
            selectedYear = Math.max(currentYear, firstYear);
        } else {
            selectedYear = defaultYear;
        }

        ArrayAdapter<Integer> yearsAdapter = PrenomUtils.createYearAdapter(getActivity(),
                R.layout.spinner_item_annee,
                firstYear,
                lastYear);

        yearSpinner.setAdapter(yearsAdapter);
        // The index selectedYear - firstYear matches only if the adapter lists one year per row in
        // ascending order from firstYear; false selects without animation.
        yearSpinner.setSelection(selectedYear - firstYear, false);
    }

    /**
     * Regions with departments get a fresh adapter over their sorted list; for other regions the
     * spinner is emptied and hidden.
     */
    private void updateDeptSpinner() {
        if (searchCriteria.pays.hasDepartments()) {
            TerritoryAdapter adapter = new TerritoryAdapter(getActivity(),
                    R.layout.spinner_item_bold,
                    searchCriteria.pays.departments);
            deptSpinner.setVisibility(View.VISIBLE);
            deptSpinner.setAdapter(adapter);
        } else {
            deptSpinner.setAdapter(null);
            deptSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Merges one page into results. Position 0 starts a new list. A null page counts as a failure;
     * an empty list shows the empty text.
     */
    private void onResultsLoaded(Criteres criteria, ArrayList<PrenomResult> parsedResults) {
        if (searchCriteria == null || !searchCriteria.equals(criteria)) return;

        if (criteria.position == 0) results.clear();
        // Counts are shown only for regions flagged active.
        adapter.setShowCount(criteria.pays.active);

        if (parsedResults != null) {
            final int listMax = 100;
            // At most 100 rows are taken from a page. A first page of 101 rows adds 100 names,
            // then a load-more item because more remain. A page of 60 adds all 60 and removes any
            // trailing load-more item.
            int total = Math.min(listMax, parsedResults.size());
            int insert = results.size();
            // A later page is inserted before the existing load-more item so that item stays last.
            if (insert > 0 && results.get(insert-1) instanceof PrenomStatItem) insert--;
            results.addAll(insert, parsedResults.subList(0, total));

            // Only the first page creates the load-more item; later pages either keep the existing
            // one or remove it.
            if (criteria.position == 0 && parsedResults.size() > total) {
                results.add(new PrenomStatItem());
            }

            if (results.size() > 0 && parsedResults.size() == total) {
                // No more results to load: drop the trailing load-more item
                if (results.get(results.size() - 1) instanceof PrenomStatItem) {
                    results.remove(results.size() - 1);
                }
            }

            if (results.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                // Scroll to top when a new search starts; otherwise keep the scroll position.
                if (criteria.position == 0) {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                }
                emptyText.setVisibility(View.GONE);
            }

        } else {
            // A null page is a failure: nothing is merged and the retry snackbar may show.
            showRetrySnackbar();
        }

        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);

        // Called after every handled response, failures included.
        searchListener.onSearchReset();
    }

    /**
     * Rebuilds the department list and then the year range for the region held in searchCriteria.
     */
    public void refreshFilters() {
        updateDeptSpinner();
        updateYearSpinner();
    }

    @Override
    public void refreshFavorites() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on favoris, set in onAttach, and on the views and spinners created in onCreateView.
        createAdapter(favoris.getCurrentPays().active);
        loadResults(0 /*offset*/, 100/*limit*/);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement both SearchListener and FavorisStore. Otherwise
        // attaching fails with a ClassCastException naming the context.
        try {
            searchListener = (SearchListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SearchListener");
        }

        try {
            favoris = (FavorisStore) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FavorisStore");
        }
    }

    /**
     * For example, 100 names plus the load-more item give 101 rows, so the next page starts at
     * offset 100. Math.max keeps an empty list at offset 0.
     */
    public void onLoadMore() {
        // The next page starts after the names shown; the trailing load-more item is not one.
        loadResults(Math.max(0, results.size() - 1), 100);
    }

    public void onItemClicked(PrenomResult result) {
        // Builds criteria for the clicked name within the selected region and department, and
        // hands them to the host.
        Criteres c = new Criteres((Region) paysSpinner.getSelectedItem(),
                (Territory) deptSpinner.getSelectedItem(), result.prenom);
        searchListener.onSearchRequest(c);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is created only once per instance, so a repeat onCreate keeps the rows the
        // adapter already shows.
        if (results == null) {
            results = new ArrayList<>();
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared before inflating so this fragment's menu replaces whatever the menu held.
        menu.clear();
        inflater.inflate(R.menu.palmares, menu);

        // The remove-ads item is hidden once the purchase flag is set.
        if (BillingManager.removeAdsPurchased) {
            MenuItem removeAdsItem = menu.findItem(R.id.menu_remove_ads);
            if (removeAdsItem != null) removeAdsItem.setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.palmares_layout, container, false);
        genderSpinner = rootView.findViewById(R.id.palmares_spinner_genre);
        paysSpinner = rootView.findViewById(R.id.palmares_spinner_pays);
        deptSpinner = rootView.findViewById(R.id.palmares_spinner_dpt);
        yearSpinner = rootView.findViewById(R.id.palmares_spinner_annee);

        recyclerView = rootView.findViewById(R.id.palmares_liste);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // Set the LayoutManager that this RecyclerView will use.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new SearchResultsFragment.ItemSpacing(getResources().getDimensionPixelSize(R.dimen.list_margin)));

        emptyText = rootView.findViewById(R.id.palmares_empty);
        progressBar = rootView.findViewById(R.id.palmares_progress);
        emptyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        ArrayList<String> genderList = new ArrayList<>();
        genderList.add(getString(R.string.tous_les_genres));
        genderList.add(getString(R.string.fille));
        genderList.add(getString(R.string.garcon));

        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item_bold,
                genderList);
        genderAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);
        // Position 0 selects all genders; false selects without animation.
        genderSpinner.setSelection(0, false);

        RegionAdapter paysAdapter = new RegionAdapter(getActivity(),
                R.layout.spinner_item_bold, Region.getAllRegions(getActivity()));
        paysSpinner.setAdapter(paysAdapter);
        paysSpinner.setSelection(0, false);

        // A region change reads the spinners, then rebuilds the department and year spinners for
        // the new region.
        paysSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                readCriteriaFromSpinners();
                refreshFilters();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // The initial year is the last year of the first region in the list.
        Region r = (Region) paysSpinner.getItemAtPosition(0);

        searchCriteria = new Criteres((Region) paysSpinner.getSelectedItem(), "", "",
                r.getLastYear(), r.getLastYear(),
                Criteres.Longueur.TOUTE, true, true);

        if (searchCriteria.hasDepartement()) {
            searchCriteria.departement = (Territory) deptSpinner.getSelectedItem();
        }

        // Fills the department and year spinners before the shared listener is attached.
        refreshFilters();

        // The fragment itself handles gender, department and year changes; the region spinner
        // keeps its own listener.
        genderSpinner.setOnItemSelectedListener(this);
        deptSpinner.setOnItemSelectedListener(this);
        yearSpinner.setOnItemSelectedListener(this);

        return rootView;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Update the year range if the country or department changed.
        if (parent.getId() == R.id.palmares_spinner_pays
                || parent.getId() == R.id.palmares_spinner_dpt) {
            // A department change alters the year range, so the year spinner is rebuilt before
            // loading.
            readCriteriaFromSpinners();
            updateYearSpinner();
        }
        // Every selection restarts at offset 0; loadResults skips the request when the criteria
        // are unchanged.
        loadResults(0, 100);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_palmares_actualiser:
                // Clearing lastCriteria forces a new request even when the spinners are unchanged.
                lastCriteria = null;
                loadResults(0 /*offset*/, 100 /*limit*/);
                return true;
            case R.id.menu_remove_ads:
                BillingManager.getInstance().launchPurchaseFlow(getActivity());
                return true;
            default:
                return false;
        }
    }
}
