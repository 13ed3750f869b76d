/*
 * Shows per-year statistics for one name across the year range of a Criteres query. newInstance
 * stores the query and a result map as arguments. onCreate reads the query back, and onCreateView
 * builds the summary header, the list and its adapter, then starts loadResults. The fetch callback
 * indexes each "resultat" entry by year and rebuilds items with one entry per year from anneeDebut
 * to anneeFin, using a zero-count placeholder for years without data, sorted newest first.
 */
package com.velmeren.prenoms;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultListFragment extends Fragment {


    /**
     * Keyed by year. Entries stay across fetches, and items is rebuilt from this map after each
     * response.
     */
    private SparseArray<PrenomResult> resultsByYear;
    private RecyclerView recyclerView;

    private Criteres searchQuery;
    private YearStatsAdapter adapter;
    /**
     * The same list object is shared with the adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<PrenomResult> items;

    private void setupAdapter() {
        items = new ArrayList<PrenomResult>();

        adapter = new YearStatsAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Both values travel as Serializable arguments under "recherche" and "liste".
     */
    public static ResultListFragment newInstance(Criteres query, HashMap<Integer, PrenomResult> resultMap) {

        Bundle args = new Bundle();
        args.putSerializable("recherche", query);
        args.putSerializable("liste", resultMap);

        ResultListFragment fragment = new ResultListFragment();
        fragment.setArguments(args);


        return fragment;
    }

    private void loadResults() {
        PrenomFetcher.fetch(getActivity(), (Criteres) searchQuery.clone(), new PrenomFetcher.FetchCallback() {
            @Override
            public void onSuccess(Object requester, String body) {
                // The response can arrive after the fragment is detached; in that case it is
                // dropped.
                if (getActivity() != null && isAdded()) {
                    items.clear();
                    // An empty body, a body without "resultat" or a parse error leaves items
                    // empty. A parse error is only printed.
                    if (body.length() > 0) {
                        try {
                            JSONObject object = new JSONObject(body);
                            if (object.has("resultat")) {
                                JSONArray resultats = object.getJSONArray("resultat");

                                for (int i = 0; i < resultats.length(); i++) {
                                    JSONObject jsonResult = resultats.getJSONObject(i);


                                    PrenomResult dataPoint = PrenomResult.fromJson(jsonResult);


                                    // A later entry for the same year replaces an earlier one.
                                    resultsByYear.put(dataPoint.year, dataPoint);


                                }
                                // one entry per year of the range, empty when the year has no data
                                for (int i = searchQuery.anneeDebut; i <= searchQuery.anneeFin; i++) {


                                    // For example, a range of 2000 to 2002 with data only for 2001
                                    // yields a 2000 placeholder, the 2001 result and a 2002
                                    // placeholder. Sorting then orders them 2002, 2001, 2000.
                                    if (resultsByYear.get(i) == null) {
                                        PrenomResult dataPoint = new PrenomResult(null, 0, i);
                                        items.add(dataPoint);
                                    } else {
                                        items.add(resultsByYear.get(i));
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Orders by descending year, newest first.
                    Collections.sort(items, new Comparator<PrenomResult>() {
                        @Override
                        public int compare(PrenomResult o1, PrenomResult o2) {

                            return (o2.year - o1.year);
                        }
                    });

                    adapter.notifyDataSetChanged();

                }

            }

            // A network error empties the list and shows nothing in its place.
            @Override
            public void onError(Object requester, VolleyError error) {
                items.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments from newInstance are required, because the query drives both the header and
        // the fetch.
        searchQuery = (Criteres) getArguments().getSerializable("recherche");

        resultsByYear = new SparseArray<PrenomResult>();


        // Makes onCreateOptionsMenu run, so that the host's menu items are cleared while this
        // screen is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item, including any added by the activity or other fragments.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.liste_layout, container, false);

        recyclerView = view.findViewById(R.id.list);


        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SearchResultsFragment.ItemSpacing(getResources().getDimensionPixelSize(R.dimen.list_margin)));

        TextView resumeView = view.findViewById(R.id.liste_resume);

        // The header shows the formatted name and the country description, then the year range on
        // a second line.
        resumeView.setText(PrenomUtils.formatName(searchQuery.prenom) + ' ' + searchQuery.describePays() + '\n' + searchQuery.describeYears(getResources()));

        TextView emptyView = view.findViewById(R.id.liste_empty);

        // The empty-state view stays hidden even when no years come back.
        emptyView.setVisibility(View.GONE);

        // The adapter and items must exist before loadResults, because its callbacks fill and
        // refresh them.
        setupAdapter();

        loadResults();

        return view;


    }


}
