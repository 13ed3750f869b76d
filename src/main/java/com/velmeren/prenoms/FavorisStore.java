/*
 * Contract the host gives for the current region and favourite names.
 */
package com.velmeren.prenoms;

import java.util.ArrayList;

public interface FavorisStore {
    Region getCurrentPays();

    boolean isFavori(Prenom currentFavori);

    void addFavori(Prenom favori);

    void removeFavori(Prenom currentFavori);

    ArrayList<Prenom> getFavoris();
}
