/*
 * Contract for a page whose favourites list can be reloaded on demand.
 */
package com.velmeren.prenoms;

/**
 * A page that shows favourites; the tab adapter asks it to reload them whenever it is notified.
 */
interface FavoritesRefresher {
    void refreshFavorites();
}
