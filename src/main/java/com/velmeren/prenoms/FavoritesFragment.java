/*
 * Shows the host's favorite names in a vertical list, with an empty message and a share action
 * whose visibility follows whether the list has entries. The host activity must implement both
 * SearchListener and FavorisStore, which onAttach checks by casting. The list is read from the
 * store when the view is built and again on refreshFavorites. Tapping a name asks the host to
 * search for it in the store's current country, and the share action sends all names as plain
 * text.
 */
package com.velmeren.prenoms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment
        implements FavoritesRefresher, PrenomsAdapter.PrenomClickListener
{
	/**
	 * Set in onAttach from the host activity, like the store below.
	 */
	private SearchListener searchListener;
	private FavorisStore favoritesStore;
	private ArrayList<Prenom> favorites;

	private View rootView;
    private RecyclerView recyclerView;
    private TextView emptyText;

	private PrenomsAdapter adapter;
	/**
	 * Null until the options menu is created; updateEmptyState leaves it alone while null.
	 */
	private MenuItem shareMenuItem;

	public FavoritesFragment()
    {
        // Required empty public constructor
    }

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
			// Rethrown with a message naming the host, so a missing interface fails at attach time
			// rather than at first use.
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

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Have actions
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.liste_favori_layout, container, false);

        recyclerView = rootView.findViewById(R.id.liste_favori);
		recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
        // Reuses the result list's decoration, which adds list_margin below each item.
        recyclerView.addItemDecoration(new SearchResultsFragment.ItemSpacing(getResources().getDimensionPixelSize(R.dimen.list_margin)));

        emptyText = rootView.findViewById(R.id.liste_favori_empty);
        emptyText.setVisibility(View.GONE);

        // setupAdapter loads the favorites first; called without it, updateEmptyState would see
        // null and return early.
        setupAdapter();
        updateEmptyState();

        adapter.notifyDataSetChanged();

		return rootView;
	}

	private void setupAdapter()
    {
        favorites = favoritesStore.getFavoris();
        adapter = new PrenomsAdapter(getActivity(), R.layout.affichage_prenom_favori, favorites, this, favoritesStore);
        recyclerView.setAdapter(adapter);
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Clears items left by another screen before adding this fragment's menu.
		menu.clear();
		inflater.inflate(R.menu.favoris, menu);

        // Keep a reference to the menu item so we can show it only when there's anything to show
        shareMenuItem = menu.findItem(R.id.menu_favoris_partager);
        // The menu can be built before or after onCreateView, so the share item is set here from
        // the list as well; a null list hides it.
        shareMenuItem.setVisible(favorites != null && favorites.size() > 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_favoris_partager:
                shareFavorites();
                return true;
		}

		// Returning false lets other handlers process items this fragment does not own.
		return false;
	}

	/**
     * Shares the full list of favorites with other apps
     */
	private void shareFavorites()
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);

		StringBuilder text = new StringBuilder();
		text.append(getString(R.string.voici_mes_favoris)).append("\n");
		// One formatted name per line after the header line; two favorites give three lines, each
		// ending in a newline.
		for (Prenom prenom : favorites)
			text.append(PrenomUtils.formatName(prenom.name)).append("\n");

		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		intent.setType("text/plain");
        startActivity(intent);
	}

	@Override
	public void refreshFavorites()
	{
	    // Not initialized yet?
	    if (adapter == null)
        {
            // Before onCreateView there is no adapter or view; the list is loaded when the view is
            // built anyway.
            return;
        }

		// Reload the favorite list
		favorites = favoritesStore.getFavoris();
		updateEmptyState();

		// Tell the adapter it needs to redraw all the views
		adapter.notifyDataSetChanged();
	}

	private void updateEmptyState()
	{
		// With no list yet, the current visibility of the empty text and share item is kept.
		if (favorites == null)
		{
			return;
		}
		else if (favorites.size() == 0)
		{
			emptyText.setVisibility(View.VISIBLE);

			// Hide share favorites button
            if (shareMenuItem != null)
            {
                shareMenuItem.setVisible(false);
            }
		}
		else
		{
			emptyText.setVisibility(View.GONE);

            // Show share favorites button
			if (shareMenuItem != null)
            {
                shareMenuItem.setVisible(true);
            }
		}
	}

    @Override
    public void onPrenomClick(Prenom selection)
    {
        // The search uses the store's current country, null for the second criterion and the
        // tapped name.
        Criteres requestedCriteria = new Criteres(favoritesStore.getCurrentPays(), null, selection);

        searchListener.onSearchRequest(requestedCriteria);
    }
}
