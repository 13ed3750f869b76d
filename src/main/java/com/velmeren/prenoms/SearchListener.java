/*
 * Callbacks a host implements so fragments can request a search, report results or reset.
 */
package com.velmeren.prenoms;

import java.util.HashMap;

public interface SearchListener
{
	void onSearchRequest(Criteres parameters);
    void onResultsLoaded(Criteres criteria, HashMap<Integer, PrenomResult> searchResults);
    void onSearchReset();
}
