package com.velmeren.prenoms;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Shows one page of name results for the Criteres passed to newInstance. Further pages are
 * appended through onLoadMore, and tapping a result asks the host to run a new search for that name.
 */
public class SearchResultsFragment extends Fragment
        implements TitleIconProvider, PrenomAdapter.PrenomListener
{
	private SearchListener searchListener;
	private FavorisStore favoritesStore;
	private Criteres criteria;
	private Criteres loadedCriteria;

	private View rootView;
	private RecyclerView recyclerView;
	private TextView emptyText;
	private ArrayList<PrenomResult> results;

	private int limit;
	private int defaultLimit;
	private int offset;
	private int retryCount;
	private long errorCount;
	private ProgressBar progressBar;
	private PrenomAdapter adapter;

	/**
	 * The host context must implement both SearchListener and FavorisStore. Otherwise this throws
	 * ClassCastException naming the context.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		try
		{
			searchListener = (SearchListener) context;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(context.toString() + " must implement SearchListener");
		}

		try
		{
			favoritesStore = (FavorisStore) context;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(context.toString() + " must implement FavorisStore");
		}
	}

    public SearchResultsFragment()
    {
    }

	/**
	 * The criteria travel in the arguments under "recherche" and are read back under the same key
	 * in onCreate, so Criteres must be Serializable.
	 */
	public static SearchResultsFragment newInstance(Criteres criteria)
	{
		Bundle arguments = new Bundle();
		arguments.putSerializable("recherche", criteria);
		SearchResultsFragment fragment = new SearchResultsFragment();
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        criteria = (Criteres) getArguments().getSerializable("recherche");

		// An existing list is kept rather than replaced, because the adapter built in setupAdapter
		// holds this same list object.
		if (results == null)
		{
			results = new ArrayList<>();
		}

		defaultLimit = getResources().getInteger(R.integer.nb_resultats);

		// Paging restarts at offset 0 with the default page size, also after a recreation, whose
		// list starts empty.
		limit = defaultLimit;
		offset = 0;

		// Have actions
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.liste_layout, container, false);

		// Set search description
		TextView searchDesc = rootView.findViewById(R.id.liste_resume);
		searchDesc.setText(criteria.describe(getResources()));

		recyclerView = rootView.findViewById(R.id.list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new ItemSpacing(getResources().getDimensionPixelSize(R.dimen.list_margin)));

		progressBar = rootView.findViewById(R.id.liste_progress);
		progressBar.setVisibility(View.GONE);

		emptyText = rootView.findViewById(R.id.liste_empty);
		emptyText.setVisibility(View.GONE);

		setupAdapter();

		return rootView;
	}

	private void setupAdapter()
    {
        adapter = new PrenomAdapter(getActivity(), R.layout.affichage_prenom_data, results, this, favoritesStore, true, criteria.pays.active);
        recyclerView.setAdapter(adapter);
    }

	@Override
	public String getTitle()
	{
		return getString(R.string.resultat_recherche);
	}

	@Override
	public int getIconRes()
	{
		return 0;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		menu.clear();
		inflater.inflate(R.menu.resultat_recherche, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_recherche_actualiser:
				// Clearing loadedCriteria defeats the early return in loadResults, so the current
				// page is fetched again.
				loadedCriteria = null;
				loadResults(offset, limit);
				return true;
		}

		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// This is cheap when nothing changed, because loadResults returns early if the criteria
		// and offset match the last loaded page.
		loadResults(offset, limit);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onLoadMore()
	{
		// The next page starts at size - 1 because the trailing item is normally the "others"
		// PrenomStatItem rather than a result. For example, 20 results plus the link gives 21
		// items and offset 20. An empty list gives offset 0.
		int newOffset = Math.max(0, results.size() - 1);
		loadResults(newOffset, defaultLimit);
	}

	@Override
	public void onItemClicked(PrenomResult selection)
	{
		// The new search keeps the current pays and departement and only swaps in the selected
		// name.
		Criteres requestedCriteria = new Criteres(criteria.pays, criteria.departement, selection.prenom);
		requestedCriteria.departement = criteria.departement;

		searchListener.onSearchRequest(requestedCriteria);
	}

	/**
	 * Only every second failure shows the snackbar. Counts 1, 3 and 5 stay silent, while 2, 4 and
	 * 6 show it.
	 */
	private void showRetrySnackbar()
	{
		errorCount++;

		// Don't show Snackbar at each error
		if (errorCount % 2 == 1)
		{
			return;
		}

		Snackbar errorSnackbar = Snackbar.make(rootView, R.string.erreur_survenue, Snackbar.LENGTH_LONG);
		errorSnackbar.setAction(R.string.reesayer, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retrying has to clear loadedCriteria, or loadResults would return early without
				// fetching.
				loadedCriteria = null;
				loadResults(offset, limit);
			}
		});
		errorSnackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorPrimary));
		errorSnackbar.show();
	}

    /**
     * Requests one page starting at offset. The progress bar is shown after the "unchanged"
     * check. Paging is written into criteria.position and criteria.rang so the request carries it.
     */
    private void loadResults(int offset, int limit)
    {
        // Search params changed?
        if (criteria.equals(loadedCriteria)
            && this.offset == offset)
        {
            // Nope, show previous results unchanged
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);

        this.limit = limit;
        this.offset = offset;
        criteria.position = offset;
        criteria.rang = limit;

        // Inside this callback, offset and limit are this call's parameters. A newer call rewrites
        // criteria.position, so a late response for an older page fails the check below and is
        // dropped.
        PrenomFetcher.search(getActivity(), criteria, new PrenomFetcher.FetchCallback() {
            @Override
            public void onSuccess(Object requester, String responseContent)
            {
                if (getActivity() == null || !isAdded())
                {
                    return;
                }

                // Any response resets the retry budget, even one that is then discarded as stale.
                retryCount = 0;

                if (criteria == null || !criteria.equals(requester))
                {
                    return;
                }

                if (criteria.position != offset)
                {
                    return;
                }

                // An empty body, like a JSON error, leaves the results null, which showResults
                // treats like a failure and answers with the retry snackbar.
                if (responseContent.length() > 0)
                {
                    ArrayList<PrenomResult> searchResults = null;
                    try
                    {
                        searchResults = PrenomResult.parseResults(responseContent);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    // Mark the search as done, unless it failed
                    loadedCriteria = searchResults == null ? null : (Criteres) criteria.clone();

                    showResults(criteria, searchResults);
                }
                else
                {
                    showResults(criteria, null);
                }
            }

            @Override
            public void onError(Object requester, VolleyError error) {
                if (getActivity() == null || !isAdded())
                {
                    return;
                }

                // Up to two automatic retries, so three attempts in all. After that the page is
                // marked not loaded and the error path of showResults runs.
                if (retryCount < 2)
                {
                    retryCount++;
                    loadResults(offset, limit);
                }
                else
                {
                    loadedCriteria = null;
                    showResults(criteria, null);
                }
            }
        });
    }

	/**
	 * Merges one page into results. Page 0 replaces the list and later pages are appended.
	 */
	private void showResults(Criteres criteria, ArrayList<PrenomResult> searchResults)
	{
		// Is result relevant?
		if (criteria == null || !criteria.equals(this.criteria))
		{
			// No, discard old results
			return;
		}

		// First search result page?
		if (criteria.position == 0)
		{
            // Yup, reset UI
            results.clear();
		}

		// Got results? An empty page is a result too.
		if (searchResults != null)
		{
            // Don't add more results than requested
            int limit = Math.min(criteria.rang, searchResults.size());
            int count = results.size();

            // Insert before the "others" link if present
            int lastIndex = count;
            // New rows go before an existing "others" link so that it stays last.
            if (count > 0
                && results.get(count - 1) instanceof PrenomStatItem)
            {
                --lastIndex;
			}

            // Add new results
			results.addAll(lastIndex, searchResults.subList(0, limit));

            // Add "others" link if more + first search result page
			if (criteria.position == 0
				&& searchResults.size() > limit)
            {
                this.results.add(new PrenomStatItem());
            }

            // Remove "others" link if no more
			if (results.size() > 0
				&& searchResults.size() == limit
				&& this.results.get(this.results.size() - 1) instanceof PrenomStatItem)
			{
				this.results.remove(this.results.size() - 1);
			}

			// Refresh or show empty message
			if (results.size() == 0)
			{
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText(R.string.aucun_prenom_trouve);
			}
			else
			{
				emptyText.setVisibility(View.GONE);
				recyclerView.getLayoutManager().scrollToPosition(this.criteria.position);
			}
		}
		else
		{
            // Show retry link
            showRetrySnackbar();
		}

		adapter.notifyDataSetChanged();
		progressBar.setVisibility(View.GONE);
	}

    // Spacing between each item in the list
    public static class ItemSpacing extends RecyclerView.ItemDecoration
    {
        private final int spacing;

        public ItemSpacing(int spacing)
        {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state)
        {
            outRect.bottom = spacing;
        }
    }
}
