/*
 * Runs the name-search form: every edit or selection rebuilds a Criteres and asks the server how
 * many names match, while the button hands the criteria to the host activity. lancerRecherche
 * skips a request whose criteria equal the shown results or the one in flight, and the fetch
 * callback shows the count only if its key still equals the current form. Country and department
 * choices set the year bounds: refreshLocations fills departments, then refreshAnneeDebut rebuilds
 * the start list and refreshAnneeFin the end list from start to maximum; a department change calls
 * syncAnnees instead.
 */
package com.velmeren.prenoms;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechercheFragment extends Fragment implements TextWatcher, AdapterView.OnItemSelectedListener {

    private EditText edittextDebut;
    private EditText edittextFin;
    private Spinner comboboxGenre;
    private Spinner spinnerPays;
    private Spinner spinnerDepartement;
    private Spinner comboboxLongueur;
    private Spinner spinnerAnneeDebut;
    private Spinner spinnerAnneeFin;
    private Button boutonRechercher;
    private TextView nbResultatsText;
    private Criteres criteres; // current state of the form
    private Criteres criteresResultat; // criteria for current results
    private int nbResultats; // number of current results
    private Criteres dernierCriteres; // criteria for last request
    private boolean enCours; // true if a request is in progress
    private SearchListener listener;

    /**
     * A retry happens only while retries is below maxRetries, so at most two.
     */
    private int retries = 0;
    private static int maxRetries = 2;

    /**
     * Reads every control into a new Criteres. Both year spinners must have a selection, since
     * their items are unboxed to int.
     */
    private Criteres buildCriteria() {
        String debut = edittextDebut.getEditableText().toString();
        String fin = edittextFin.getEditableText().toString();
        int anneeDebut = (Integer)spinnerAnneeDebut.getSelectedItem();
        int anneeFin = (Integer)spinnerAnneeFin.getSelectedItem();
        // position 0 is "both", so if not 1, then include masculins
        boolean masculin = comboboxGenre.getSelectedItemPosition() != 1;
        // if not 2, include feminins
        boolean feminin = comboboxGenre.getSelectedItemPosition() != 2;

        // Positions follow the length list built in onCreateView, 1 very short to 4 long; 0 and no
        // selection (-1) give TOUTE.
        int selpos = comboboxLongueur.getSelectedItemPosition();
        Criteres.Longueur longueur;
        switch (selpos) {
            case 1:
                longueur = Criteres.Longueur.TRES_COURT;
                break;
            case 2:
                longueur = Criteres.Longueur.COURT;
                break;
            case 3:
                longueur = Criteres.Longueur.MOYEN;
                break;
            case 4:
                longueur = Criteres.Longueur.LONG;
                break;
            default:
                longueur = Criteres.Longueur.TOUTE;
        }
        Criteres criteresQuery = new Criteres((Region)spinnerPays.getSelectedItem(), debut, fin, anneeDebut, anneeFin, longueur, feminin, masculin);
        // The department spinner has an adapter only for regions with departments, so departement
        // stays null otherwise.
        if (spinnerDepartement.getAdapter() != null) {
            criteresQuery.departement = (Territory)spinnerDepartement.getSelectedItem();
        }
        return criteresQuery;
    }

    /**
     * Upper bound of the year lists: the chosen department's last year, or the region's when no
     * specific department is chosen, including regions without departments.
     */
    private int getAnneeMax() {
        Region pays = ((Region)spinnerPays.getSelectedItem());
        Territory dpt = (Territory)spinnerDepartement.getSelectedItem();
        int maxYear;
        if (pays.hasDepartments() && dpt != null && !dpt.isAllTerritories()) {
            maxYear = dpt.endYear;
        }
        else {
            maxYear = pays.getLastYear();
        }
        return maxYear;
    }

    private void refreshAnneeFin() {
        // 0 stands for no selection on either spinner.
        int firstYear = spinnerAnneeDebut.getSelectedItem() == null ? 0 : (Integer)spinnerAnneeDebut.getSelectedItem();
        int selFin = spinnerAnneeFin.getSelectedItem() == null ? 0 : (Integer)spinnerAnneeFin.getSelectedItem();
        int maxYear = getAnneeMax();

        ArrayAdapter<Integer> adapterAnneeFin = PrenomUtils.createYearAdapter(getActivity(), R.layout.spinner_item, firstYear, maxYear);
        spinnerAnneeFin.setAdapter(adapterAnneeFin);
        // The end list starts at firstYear, so index is year minus firstYear: start 1990 with
        // previous end 2000 gives index 10. An end before the start selects the start.
        if (selFin > 0 && selFin >= firstYear && selFin < maxYear) {
            spinnerAnneeFin.setSelection(selFin - firstYear, false);
        }
        else if (selFin > 0 && firstYear > selFin) {
            spinnerAnneeFin.setSelection(0, false);
        }
        else {
            // Without a previous end, or with one at or past maxYear, the last year is chosen:
            // start 1990, max 2020 gives index 30.
            spinnerAnneeFin.setSelection(maxYear - firstYear, false);
        }
    }

    private void refreshAnneeDebut() {
        int minYear;
        int maxYear;
        // The listener is removed while the adapter and selection are replaced, then set again
        // pointing at refreshAnneeFin.
        spinnerAnneeDebut.setOnItemSelectedListener(null);
        Region pays = ((Region)spinnerPays.getSelectedItem());
        Territory dpt = (Territory)spinnerDepartement.getSelectedItem();
        if (pays.hasDepartments() && dpt != null && !dpt.isAllTerritories()) {
            minYear = dpt.startYear;
            maxYear = dpt.endYear;
        }
        else {
            minYear = pays.getFirstYear();
            maxYear = pays.getLastYear();
        }
        int selDebut = spinnerAnneeDebut.getSelectedItem() == null ? 0 : (Integer)spinnerAnneeDebut.getSelectedItem();
        ArrayAdapter<Integer> adapterAnneeDebut = PrenomUtils.createYearAdapter(getActivity(), R.layout.spinner_item, minYear, maxYear);
        spinnerAnneeDebut.setAdapter(adapterAnneeDebut);
        // A previous start is kept only above minYear, clamped to maxYear: range 1900 to 2020 with
        // previous 2030 selects index 120, which is 2020. Otherwise the new list stays at its
        // first year, minYear.
        if (selDebut > 0 && selDebut > minYear) {
            selDebut = Math.min(selDebut, maxYear);
            spinnerAnneeDebut.setSelection(selDebut - minYear, false);
        }
        spinnerAnneeDebut.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                refreshAnneeFin();
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing
            }
        });
        // Called directly so the end list matches the new start list even without a selection
        // event.
        refreshAnneeFin();
    }

    // repeat min and max on both spinners
    private void syncAnnees() {
        // Narrows the department or region range to the current selection where it lies inside:
        // department 1968 to 2020 with 1990 to 2000 selected gives 1990..2000; a start of 1950
        // keeps 1968 and an end of 2025 keeps 2020.
        int minYear;
        int maxYear;
        Region pays = ((Region)spinnerPays.getSelectedItem());
        Territory dpt = (Territory)spinnerDepartement.getSelectedItem();
        if (pays.hasDepartments() && dpt != null && !dpt.isAllTerritories()) {
            minYear = dpt.startYear;
            maxYear = dpt.endYear;
        }
        else {
            minYear = pays.getFirstYear();
            maxYear = pays.getLastYear();
        }

        int currentStart = spinnerAnneeDebut.getSelectedItem() == null ? 0 : (Integer)spinnerAnneeDebut.getSelectedItem();
        int currentEnd = spinnerAnneeFin.getSelectedItem() == null ? 0 : (Integer)spinnerAnneeFin.getSelectedItem();
        if (currentStart != 0 && currentStart >= minYear) {
            minYear = currentStart;
        }
        if (currentEnd != 0 && currentEnd <= maxYear) {
            // Math.max keeps the list non-empty when the end lies before the start: start 2015 and
            // end 2000 give 2015..2015.
            maxYear = Math.max(currentEnd, minYear);
        }

        ArrayAdapter<Integer> adapterAnnees = PrenomUtils.createYearAdapter(getActivity(), R.layout.spinner_item, minYear, maxYear);
        spinnerAnneeFin.setSelection(adapterAnnees.getCount() - 1, false);

        // Both spinners share one adapter; the end spinner selects its last year and the start
        // spinner stays on the first.
        spinnerAnneeDebut.setAdapter(adapterAnnees);

        spinnerAnneeFin.setAdapter(adapterAnnees);
        spinnerAnneeFin.setSelection(adapterAnnees.getCount() - 1, false);

        // A later start choice rebuilds the start list from the full range through
        // refreshAnneeDebut, which attaches the refreshAnneeFin listener again.
        spinnerAnneeDebut.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                refreshAnneeDebut();
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing
            }
        });

    }

    /**
     * Fills the department spinner for regions that have departments; otherwise it removes the
     * adapter and hides the spinner, which buildCriteria reads as no department.
     */
    private void updateDepartements() {
        Region pays = ((Region)spinnerPays.getSelectedItem());
        if (pays.hasDepartments()) {
            TerritoryAdapter adapterDepartements = new TerritoryAdapter(getActivity(), R.layout.spinner_item, pays.departments);
            spinnerDepartement.setAdapter(adapterDepartements);
            spinnerDepartement.setVisibility(View.VISIBLE);
        }
        else {
            spinnerDepartement.setAdapter(null);
            spinnerDepartement.setVisibility(View.GONE);
        }
        // A department choice resets the year lists to its range, then runs the count again.
        spinnerDepartement.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                syncAnnees();
                lancerRecherche();
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing
            }
        });
    }

    /**
     * Departments must be filled first, because refreshAnneeDebut reads the department selection
     * to pick its bounds.
     */
    public void refreshLocations() {
        updateDepartements();
        refreshAnneeDebut();
    }

    /**
     * Only a combination that is neither the one shown nor the one still in flight reaches the
     * server.
     */
    public void lancerRecherche() {
        this.criteres = buildCriteria();
        // check if the query was modified
        if (criteres.equals(criteresResultat)) {
            return;
        }
        // check if a request is in progress
        if (enCours && criteres.equals(dernierCriteres)) {
            return;
        }
        // Kept as a separate object for the in-flight comparison.
        dernierCriteres = (Criteres)criteres.clone();
        enCours = true;
        // The old count is cleared while the new one loads.
        nbResultatsText.setText("");
        PrenomFetcher.fetch(getActivity(), criteres, new PrenomFetcher.FetchCallback() {
            public void onSuccess(Object requestKey, String response) {
                // Cleared before the checks below, as in onError, so that a dropped answer does not
                // block a later search.
                enCours = false;
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // An answer whose key no longer equals the current criteria is dropped, so a late
                // answer to older criteria never overwrites the count.
                if (criteres == null || !criteres.equals(requestKey)) {
                    // something has changed since we last probed, ignore
                    return;
                }
                try {
                    // Expected shape: an object whose array resultat has a first element holding
                    // total, e.g. {"resultat":[{"total":42}]} shows the n_prenoms text with 42.
                    JSONObject result = new JSONObject(response);
                    if (result.has("resultat")) {
                        JSONArray tops = result.getJSONArray("resultat");
                        nbResultats = 0;
                        if (tops.length() > 0) {
                            JSONObject top = tops.getJSONObject(0);
                            if (top.has("total")) {
                                nbResultats = top.getInt("total");
                                if (nbResultats > 0) {
                                    nbResultatsText.setText(String.format(getString(R.string.n_prenoms), nbResultats));
                                } else {
                                    nbResultatsText.setText(R.string.aucun_prenom_trouve);
                                }
                                // Recorded only when a total was read, so the same criteria are
                                // not fetched again; without total the text stays empty and a
                                // later identical search fetches again.
                                criteresResultat = (Criteres) criteres.clone();
                            }
                        }
                    }

                } catch (JSONException e) {
                    // Malformed JSON leaves the count empty and criteresResultat unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object requestKey, VolleyError error) {
                enCours = false;
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // Cleared so that the retry below, or any later identical search, is not skipped
                // as already shown.
                criteresResultat = null;
                nbResultatsText.setText("");
                // The retry rebuilds the criteria from the form, so it may fetch a newer
                // combination than the one that failed.
                if (retries < maxRetries) {
                    retries++;
                    lancerRecherche();
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement SearchListener, which receives the criteria when
            // the button is tapped.
            listener = (SearchListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SearchListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recherche_prenoms, container, false);

        edittextDebut = view.findViewById(R.id.edit_prenom_debut);
        edittextFin = view.findViewById(R.id.edit_prenom_fin);
        comboboxGenre = view.findViewById(R.id.spinner_genre);
        spinnerPays = view.findViewById(R.id.spinner_pays);
        spinnerDepartement = view.findViewById(R.id.spinner_dpt);
        comboboxLongueur = view.findViewById(R.id.spinner_longueur);
        spinnerAnneeDebut = view.findViewById(R.id.annee_debut);
        spinnerAnneeFin = view.findViewById(R.id.annee_fin);
        nbResultatsText = view.findViewById(R.id.recherche_nb_resultats);
        boutonRechercher = view.findViewById(R.id.bouton_rechercher_critere);

        // These listeners are attached before the adapters below, and each one ends in
        // lancerRecherche through onItemSelected or onTextChanged.
        comboboxGenre.setOnItemSelectedListener(this);
        comboboxLongueur.setOnItemSelectedListener(this);
        spinnerAnneeFin.setOnItemSelectedListener(this);
        edittextDebut.addTextChangedListener(this);
        edittextFin.addTextChangedListener(this);

        // Order matters: buildCriteria reads position 1 as girls only and 2 as boys only.
        ArrayList<String> genres = new ArrayList<String>();
        genres.add(getString(R.string.tous_les_genres));
        genres.add(getString(R.string.fille));
        genres.add(getString(R.string.garcon));
        ArrayAdapter<String> adapterGenre = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, genres);
        adapterGenre.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        comboboxGenre.setAdapter(adapterGenre);
        comboboxGenre.setSelection(0, false);

        // Positions 1 to 4 map to TRES_COURT through LONG in buildCriteria.
        ArrayList<String> longueurs = new ArrayList<String>();
        longueurs.add(getString(R.string.toutes_les_longueurs));
        longueurs.add(getString(R.string.tres_court));
        longueurs.add(getString(R.string.court));
        longueurs.add(getString(R.string.moyen));
        longueurs.add(getString(R.string.long_));
        ArrayAdapter<String> adapterLongueur = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, longueurs);
        adapterLongueur.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        comboboxLongueur.setAdapter(adapterLongueur);
        comboboxLongueur.setSelection(0, false);

        ArrayList<Region> regions = Region.getAllRegions(getActivity());
        RegionAdapter adapterPays = new RegionAdapter(getActivity(), R.layout.spinner_item, regions);
        spinnerPays.setAdapter(adapterPays);
        // A country change refills departments and years, then runs the count again.
        spinnerPays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                refreshLocations();
                lancerRecherche();
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing
            }
        });
        spinnerPays.setSelection(0, false);
        // Called directly so departments and years are ready before the first selection event.
        refreshLocations();

        boutonRechercher.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Builds fresh criteria at tap time, whether or not a count request has finished.
                listener.onSearchRequest(buildCriteria());
            }
        });

        return view;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // do nothing
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every keystroke; the equality checks in lancerRecherche avoid repeated requests
        // for the same criteria.
        lancerRecherche();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Shared by the gender, length and end-year spinners.
        lancerRecherche();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // do nothing
    }

}
