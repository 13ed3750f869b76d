/*
 * Shows birth statistics for one first name: a line chart by year, a total, the first year with
 * births, the record year and the best rank. Spinners change the region, the territory and the
 * chart mode. Criteria arrive as a serialized argument. loadData fixes the year range, skips the
 * request when the criteria equal lastQuery, and otherwise hides the stats and fetches. Each
 * accepted response fills results, and updateViews turns them into the yearStats map, the chart
 * and the summary texts. The host activity must supply favourites and receive the loaded data.
 */
package com.velmeren.prenoms;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrenomFragment extends Fragment implements TitleIconProvider {

    private LineChart chart;
    /**
     * Criteria currently shown; the spinner listeners change its fields in place.
     */
    private Criteres query;
    /**
     * Criteria last sent or loaded. Null forces the next loadData to fetch even when nothing
     * changed.
     */
    private Criteres lastQuery;
    private SearchListener rechercheListener;
    private TextView titleView;
    private Button dataButton;
    private Spinner graphModeSpinner;
    private ProgressBar progressBar;
    private TextView bestRankView;
    private TextView recordView;
    private TextView summaryView;
    private TextView firstYearView;
    /**
     * Only set, to true, when a response contains a "resultat" array; updateViews shows nothing
     * until this or hasError is true.
     */
    private boolean hasResults;
    private FavorisStore favorisStore;
    private Prenom currentFavori;
    private Spinner territorySpinner;
    private Spinner countrySpinner;
    private Button retryButton;
    private TextView emptyView;
    private boolean hasError;
    /**
     * Rows of the last accepted response, sorted by year in updateViews.
     */
    private ArrayList<PrenomResult> results;
    /**
     * Year-to-row map rebuilt by updateViews; drawChart reads it, and the data button hands it to
     * the host.
     */
    private HashMap<Integer, PrenomResult> yearStats;
    /**
     * Chooses which value drawChart plots; onCreate starts it at NB_NAISSANCES.
     */
    private GraphMode graphMode;

    public PrenomFragment() {
    }

    /**
     * The criteria travel as a Serializable argument under "recherche", so onCreate can read them
     * back when the fragment is recreated.
     */
    public static PrenomFragment newInstance(Criteres criteres) {

        Bundle args = new Bundle();
        args.putSerializable("recherche", criteres);

        PrenomFragment fragment = new PrenomFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Plots one point per year from startYear to endYear inclusive, taking the value graphMode
     * selects. Does nothing until updateViews has built yearStats.
     */
    private void drawChart(int startYear, int endYear) {
        if (yearStats == null) {
            return;
        }

        List<Entry> dataset = new ArrayList<>();
        for (int i = startYear; i <= endYear; i++) {
            PrenomResult tuple = yearStats.get(i);

            if (tuple != null) {
                float value = 0f;
                switch (graphMode) {
                    case NB_NAISSANCES:
                        value = tuple.count;
                        break;
                    case POURCENT:
                        value = (float) tuple.percent;
                        break;
                    case CLASSEMENT:
                        value = tuple.rank;
                        break;
                }

                dataset.add(new Entry(i, value));
            } else {
                // A year with no row is plotted as 0 for counts and percent, but left out in rank
                // mode. Example: range 2000–2002 with a row for 2001 only gives (2000,0),
                // (2001,v), (2002,0) in count mode, and only (2001,rank) in rank mode.
                if (graphMode != GraphMode.CLASSEMENT) {
                    dataset.add(new Entry(i, 0));
                }
            }
        }

        String datasetTitle = "";
        // Legend text: the mode's format string with the name inserted.
        switch (graphMode) {
            case NB_NAISSANCES:
                datasetTitle = String.format(getString(R.string
                        .nb_naissance_par_annee), query.prenom);
                break;
            case POURCENT:
                datasetTitle = String.format(getString(R.string
                        .pc_naissance_par_annee), query.prenom);
                break;
            case CLASSEMENT:
                datasetTitle = String.format(getString(R.string
                        .classement_par_annee), query.prenom);
                break;
        }

        LineDataSet dataSet = new LineDataSet(dataset, datasetTitle);
        dataSet.setColor(getResources().getColor(R.color.colorAccent));
        dataSet.setDrawValues(false);
        dataSet.setDrawCircles(false);
        dataSet.setLineWidth(3f);

        LineData lineData = new LineData(dataSet);
        chart.setData(lineData);

        chart.setDrawGridBackground(true);
        chart.setTouchEnabled(true);
        chart.getAxisRight().setEnabled(false);

        chart.setGridBackgroundColor(getResources().getColor(R.color.gristresClair));
        chart.getDescription().setEnabled(false);
        chart.animateXY(300, 800);
        chart.notifyDataSetChanged();
    }

    /**
     * Starts a fetch for the current criteria unless they equal lastQuery. The year range comes
     * from the chosen territory when there is one, else from the region's first and last years.
     */
    private void loadData() {
        if (query.hasDepartement()) {
            query.anneeDebut = query.departement.startYear;
            query.anneeFin = query.departement.endYear;
        } else {
            query.anneeDebut = query.pays.getFirstYear();
            query.anneeFin = query.pays.getLastYear();
        }


        // Equal criteria mean the data on screen or in flight already match, so no second request
        // is sent.
        if (query.equals(lastQuery)) {
            return;
        }

        // Cacher les données quand il y a un rafraichissement des données
        lastQuery = (Criteres) query.clone();
        emptyView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        dataButton.setVisibility(View.GONE);
        chart.setVisibility(View.GONE);
        graphModeSpinner.setVisibility(View.GONE);
        summaryView.setVisibility(View.GONE);
        firstYearView.setVisibility(View.GONE);
        recordView.setVisibility(View.GONE);
        bestRankView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        hasError = false;

        // Because lastQuery is set before this call, further calls with the same criteria return
        // early while this request runs.
        PrenomFetcher.fetch(getActivity(), (Criteres) query.clone(), new PrenomFetcher.FetchCallback() {
            @Override
            public void onSuccess(Object requestTag, String response) {
                // Drops the response if the fragment is no longer attached, or if query no longer
                // equals the request tag, meaning the criteria changed meanwhile.
                if (getActivity() == null || !isAdded() || query == null ||
                        !query.equals(requestTag)) {
                    // Cancelled request
                    return;
                }

                // A response replaces the previous rows rather than adding to them.
                results.clear();

                // An empty body skips parsing and counts as an error.
                hasError = response.length() == 0;
                if (response.length() > 0) {
                    try {
                        JSONObject jsonData = new JSONObject(response);

                        if (jsonData.has("resultat")) {
                            JSONArray resultat = jsonData.getJSONArray("resultat");

                            for (int i = 0; i < resultat.length(); i++) {
                                JSONObject jsonObject = resultat.getJSONObject(i);
                                results.add(PrenomResult
                                        .fromJson(jsonObject));
                            }

                            hasResults = true;
                        }

                        // Marks these criteria as loaded; updateViews draws nothing unless query
                        // equals lastQuery.
                        lastQuery = (Criteres) query.clone();
                    } catch (JSONException e) {
                        // Rows read before the fault are not shown as the whole answer.
                        results.clear();
                        hasError = true;
                        e.printStackTrace();
                    }
                }

                // Runs for every accepted response. A body without "resultat" leaves results
                // empty, and the not-found message then appears only if an earlier response had
                // set hasResults.
                updateViews();
            }

            @Override
            public void onError(Object requestTag, VolleyError error) {
                // A failure for earlier criteria is dropped, as onSuccess drops their response.
                if (getActivity() == null || !isAdded() || query == null ||
                        !query.equals(requestTag)) {
                    return;
                }
                // With the rows cleared, updateViews takes the empty branch and shows the retry
                // button.
                results.clear();
                hasError = true;
                updateViews();
            }
        });
    }

    /**
     * Rebuilds yearStats from results, then shows either the chart and summaries or the empty or
     * error message. Changing the chart mode calls it again, so it works from results alone, with
     * no fetch.
     */
    private void updateViews() {
        // Criteria have changed and their data isn't loaded yet, so the old rows are not drawn
        // under the new choices.
        if (!query.equals(lastQuery)) {
            return;
        }

        if (!hasResults && !hasError) {
            // Rien à afficher
            return;
        }

        if (yearStats == null) {
            yearStats = new HashMap<>();
        } else {
            yearStats.clear();
        }

        if (results.size() > 0) {
            PrenomResult annee_record;
            PrenomResult annee_meilleur_classement;
            PrenomResult premiereAnneeApparition = null;

            dataButton.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            chart.setVisibility(View.VISIBLE);
            graphModeSpinner.setVisibility(View.VISIBLE);

            // Both pickers start from the first row in response order, before the sort.
            annee_record = results.get(0);
            annee_meilleur_classement = results.get(0);

            // Ascending years, so the first-appearance check and the tie rules below follow time
            // order.
            Collections.sort(results, new Comparator<PrenomResult>() {
                @Override
                public int compare(PrenomResult lhs, PrenomResult prenomResult) {
                    return lhs.year - prenomResult.year;
                }
            });

            int totalNaissances = 0;
            for (PrenomResult result : results) {
                yearStats.put(result.year, result);

                // First year, in order, with at least one birth. It stays null if every count is
                // 0, which hides that line.
                if (premiereAnneeApparition == null && result.count > 0) {
                    premiereAnneeApparition = result;
                }
                // Rechercher année de maximum naissances
                if (annee_record.count <= result.count) {
                    // `<=` lets the later year win a tie: counts 50, 80, 80 for 2000–2002 give
                    // 2002.
                    annee_record = result;
                }
                // Rechercher meilleur classement, hors années non classées (rang 0)
                if (result.rank > 0 && (annee_meilleur_classement.rank == 0
                        || annee_meilleur_classement.rank >= result.rank)) {
                    // A start row with rank 0 gives way to the first ranked row, and `>=` again
                    // favours the later year. Ranks 0, 12, 12 for 2000–2002 give 2002. If no row
                    // is ranked, the first row in response order stays.
                    annee_meilleur_classement = result;
                }
                // Additionner le nombre de naissances
                totalNaissances += result.count;
            }

            // The chart spans the whole loaded range, so years without rows are handled by
            // drawChart's per-mode rule.
            drawChart(query.anneeDebut, query.anneeFin);

            progressBar.setVisibility(View.GONE);
            // Resume stats
            {
                summaryView.setVisibility(View.VISIBLE);
                String resume = String.format(getString(R.string
                        .n_naissances_entre_n_et_n), totalNaissances, query.anneeDebut, query
                        .anneeFin);
                summaryView.setText(resume);
            }
            // Première apparition
            {
                if (premiereAnneeApparition != null) {
                    firstYearView.setVisibility(View.VISIBLE);
                    String resume = String.format(getString(R.string
                            .premiere_apparition), premiereAnneeApparition.year);
                    firstYearView.setText(resume);
                } else {
                    firstYearView.setVisibility(View.GONE);
                }
            }
            // Record
            {
                recordView.setVisibility(View.VISIBLE);
                String resume = String.format(getString(R.string
                        .record_n_nais_en), annee_record.count, annee_record.year);
                recordView.setText(resume);
            }
            // Meilleur classement
            {
                bestRankView.setVisibility(View.VISIBLE);
                String resume = String.format(getString(R.string
                                .meilleur_classement_n_en_n),
                        annee_meilleur_classement.getRankLabel(getResources()), annee_meilleur_classement.year);
                bestRankView.setText(resume);
            }
        } else {
            // This branch covers both "name not found" and failures; hasError chooses the message
            // and whether the retry button shows.
            summaryView.setText("");
            progressBar.setVisibility(View.GONE);
            graphModeSpinner.setVisibility(View.GONE);

            emptyView.setVisibility(View.VISIBLE);
            dataButton.setVisibility(View.GONE);
            chart.setVisibility(View.GONE);
            graphModeSpinner.setVisibility(View.GONE);
            summaryView.setVisibility(View.GONE);
            firstYearView.setVisibility(View.GONE);
            recordView.setVisibility(View.GONE);
            bestRankView.setVisibility(View.GONE);

            if (hasError) {
                retryButton.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.erreur_survenue);
            } else {
                retryButton.setVisibility(View.GONE);
                emptyView.setText(getString(R.string
                        .prenom_non_trouve));
            }
        }
    }

    /**
     * Rebuilds the territory and chart-mode spinners for the current region. onCreateView calls
     * it, and so does every region change.
     */
    public void refreshSpinners() {
        // The listener is removed before the adapter is swapped, so clearing and reselecting don't
        // fire loadData with half-updated criteria.
        territorySpinner.setOnItemSelectedListener(null);
        territorySpinner.setAdapter(null);

        if (query.pays.hasDepartments()) {
            // Ajouter tous les départements du pays
            TerritoryAdapter adapter = new TerritoryAdapter(getActivity(), R.layout
                    .spinner_item, query.pays.departments);
            territorySpinner.setAdapter(adapter);
            territorySpinner.setVisibility(View.VISIBLE);
            // getPosition finds the entry through Territory.equals, which compares codes only;
            // false skips the animation.
            territorySpinner.setSelection(adapter.getPosition(query.departement), false);
            territorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Each territory choice sets query.departement and refetches using that
                    // territory's years.
                    query.departement = (Territory) territorySpinner.getSelectedItem();
                    loadData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } else {
            // With no territories, departement is cleared so that loadData uses the region's year
            // range.
            query.departement = null;
            territorySpinner.setVisibility(View.GONE);
        }

        // Spinner Mode
        ArrayList<String> graphModeValues = new ArrayList<>();
        // Inactive regions offer only the rank entry, so a spinner position means different modes
        // depending on the region.
        if (query.pays.active) {
            graphModeValues.add(getString(R.string
                    .nb_naissances));
            graphModeValues.add(getString(R.string
                    .pourcentage_naissance));
        }
        graphModeValues.add(getString(R.string
                .classement));
        ArrayAdapter<String> graphModeAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item,
                graphModeValues);
        graphModeSpinner.setAdapter(graphModeAdapter);
        graphModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GraphMode oldMode = graphMode;

                // For active regions, positions 0, 1 and 2 map to count, percent and rank; with an
                // inactive region the single entry always means rank.
                if (query.pays.active) {
                    switch (position) {
                        case 0:
                            graphMode = GraphMode.NB_NAISSANCES;
                            break;
                        case 1:
                            graphMode = GraphMode.POURCENT;
                            break;
                        case 2:
                            graphMode = GraphMode.CLASSEMENT;
                            break;
                    }
                } else {
                    graphMode = GraphMode.CLASSEMENT;
                }

                // Redraws only on a real change, and updateViews still does nothing unless data
                // for the current criteria is loaded.
                if (oldMode != graphMode) {
                    updateViews();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        graphModeSpinner.setSelection(0, false);
    }

    /**
     * The host must implement both FavorisStore and SearchListener; otherwise attaching fails with
     * a ClassCastException that names the host.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            favorisStore = (FavorisStore) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FavorisStore");
        }

        try {
            rechercheListener = (SearchListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SearchListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Criteria come from newInstance. The gender code is 2 for feminine and 1 otherwise, and
        // getIconRes maps it back to an icon.
        query = (Criteres) getArguments().getSerializable("recherche");
        graphMode = GraphMode.NB_NAISSANCES;
        currentFavori = new Prenom(query.prenom, query.feminin ? 2 : 1);
        // An existing list is kept rather than replaced.
        if (results == null) {
            results = new ArrayList<>();
        }
        setHasOptionsMenu(true);
    }

    @Override
    public String getTitle() {
        return PrenomUtils.formatName(query.prenom);
    }

    @Override
    public int getIconRes() {
        return currentFavori.gender == 1 ? R.drawable.ic_male_white :
                R.drawable.ic_female_white;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        inflater.inflate(R.menu.fiche_prenom, menu);

        MenuItem checkable = menu.findItem(R.id.menu_check_favori);
        CheckBox view = (CheckBox) checkable.getActionView();
        view.setButtonDrawable(R.drawable.check_favori_toolbar);
        // The state is set from the store before the listener is attached, so this first
        // setChecked doesn't add or remove the favourite.
        view.setChecked(favorisStore.isFavori(currentFavori));
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    favorisStore.addFavori(currentFavori);
                } else {
                    favorisStore.removeFavori(currentFavori);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fiche_prenom, container, false);

        // Récupérer les références des vues
        titleView = rootView.findViewById(R.id.fiche_titre);
        countrySpinner = rootView.findViewById(R.id.fiche_spinner_pays);
        territorySpinner = rootView.findViewById(R.id.fiche_spinner_dpt);
        graphModeSpinner = rootView.findViewById(R.id.fiche_spinner_graph_mode);

        // Stats
        emptyView = rootView.findViewById(R.id.fiche_empty);
        retryButton = rootView.findViewById(R.id.fiche_empty_retry);
        summaryView = rootView.findViewById(R.id.fiche_resume_stats);
        recordView = rootView.findViewById(R.id.fiche_annee_record);
        bestRankView = rootView.findViewById(R.id.fiche_annee_meilleur_classement);
        firstYearView = rootView.findViewById(R.id.fiche_premiere_apparition);

        // Graph
        chart = rootView.findViewById(R.id.fiche_prenom_chart);
        progressBar = rootView.findViewById(R.id.fiche_progress_chart);

        emptyView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        chart.setVisibility(View.GONE);
        graphModeSpinner.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing lastQuery bypasses the equality check in loadData, so the same criteria
                // are fetched again.
                lastQuery = null;
                loadData();
            }
        });

        dataButton = rootView.findViewById(R.id.fiche_bouton_donnee);
        dataButton.setVisibility(View.GONE);
        dataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the current criteria and the per-year map to the host.
                rechercheListener.onResultsLoaded(query, yearStats);
            }
        });

        // Ajout des polices particulières
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "cac_champagne.ttf");
        titleView.setTypeface(tf);

        titleView.setText(PrenomUtils.formatName(currentFavori.name));
        // Spinner des pays
        {
            ArrayAdapter<Region> adapter = new RegionAdapter(getActivity(),
                    R.layout.spinner_item, Region.getAllRegions(getActivity()));
            countrySpinner.setAdapter(adapter);
            // Désactiver l'appel de l'événement
            countrySpinner.setSelection(adapter.getPosition(query.pays), false);
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // A region change selects that region's first territory by default, then
                    // rebuilds the spinners and refetches.
                    query.pays = (Region) countrySpinner.getSelectedItem();
                    if (query.pays.hasDepartments()) {
                        query.departement = query.pays.departments.get(0);
                    }
                    refreshSpinners();
                    loadData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        refreshSpinners();

        // Forces a fetch whenever the view is created, since the stats start hidden behind the
        // progress bar.
        lastQuery = null;
        loadData();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh forces a refetch, as retry does; any other item returns false.
        switch (item.getItemId()) {
            case R.id.menu_fiche_actualiser:
                lastQuery = null;
                loadData();
                return true;
        }
        return false;
    }

    enum GraphMode {
        NB_NAISSANCES, POURCENT, CLASSEMENT
    }
}
