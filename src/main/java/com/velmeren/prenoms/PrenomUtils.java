/*
 * Stateless helpers for the screens: a network check, name capitalisation for display, and a list
 * of years for spinners.
 */
package com.velmeren.prenoms;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class PrenomUtils {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network gives false, so having no network at all counts as offline.
        return network != null && network.isConnected();
    }

    /**
     * A name as shown: each part of a compound name starts with a capital, e.g. "JEAN-PIERRE"
     * gives "Jean-Pierre".
     */
    public static String formatName(String name) {
        // The name is lower-cased with the French locale first, then index 0 and every character
        // after a hyphen or space is capitalised. "JEAN PIERRE" gives "Jean Pierre", and an empty
        // string comes back empty.
        StringBuilder sb = new StringBuilder(name.toLowerCase(Locale.FRENCH));
        for (int i = 0; i < sb.length(); i++) {
            if (i == 0 || sb.charAt(i - 1) == '-' || sb.charAt(i - 1) == ' ') {
                sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * The years first to last in ascending order, so a year's index is year - first.
     */
    public static ArrayAdapter<Integer> createYearAdapter(Context context, int layout, int first, int last) {
        ArrayList<Integer> years = new ArrayList<>();
        // If first is greater than last, the list is empty and the adapter has no items.
        for (int year = first; year <= last; year++) {
            years.add(year);
        }
        return new ArrayAdapter<>(context, layout, years);
    }
}
