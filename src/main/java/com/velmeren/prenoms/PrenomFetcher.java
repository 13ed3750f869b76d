/*
 * Builds GET and POST requests to the web service and sends them all through one Volley queue,
 * created on first use and shared by every caller. fetch and search build a query URL from a
 * Criteres through territory. territory always adds the country, an optional department and the
 * year range. get then sends the URL and hands the body or the error to the callback together with
 * that same Criteres object, so a screen can tell which of its requests answered. updateFavori
 * posts form fields and attaches no listeners.
 */
package com.velmeren.prenoms;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the web service at R.string.base_url. Each callback gets back, as its first
 * argument, the criteria that the screen passed in.
 */
public class PrenomFetcher {

    /**
     * requester is always the Criteres given to fetch or search, passed through get unchanged.
     */
    public interface FetchCallback {
        void onSuccess(Object requester, String response);

        void onError(Object requester, VolleyError error);
    }

    /**
     * Null until the first call to queue(), then kept for the life of the process.
     */
    private static RequestQueue queue;

    /**
     * A name's yearly figures, or without a name the same as search.
     */
    public static void fetch(Context context, Criteres criteres, FetchCallback callback) {
        // A null prenom means a list request, so the call goes to the "recherche" path instead of
        // "prenom".
        if (criteres.prenom == null) {
            search(context, criteres, callback);
            return;
        }
        // sexe is sent as 2 when feminin is set and as 1 otherwise; the masculin flag is not read
        // here.
        Uri.Builder uri = territory(context, "prenom", criteres)
                .appendQueryParameter("prenom", criteres.prenom)
                .appendQueryParameter("sexe", criteres.feminin ? "2" : "1");
        get(context, uri, criteres, callback);
    }

    /**
     * With rang 0 the answer is the number of names; otherwise rang + 1 names are asked for, so the
     * screens can tell that more exist.
     */
    public static void search(Context context, Criteres criteres, FetchCallback callback) {
        // The values from debutNom and finNom are appended as given; no case change is made here.
        Uri.Builder uri = territory(context, "recherche", criteres)
                .appendQueryParameter("masculin", criteres.masculin ? "1" : "0")
                .appendQueryParameter("feminin", criteres.feminin ? "1" : "0")
                .appendQueryParameter("commence", criteres.debutNom)
                .appendQueryParameter("termine", criteres.finNom)
                .appendQueryParameter("longueur", String.valueOf(criteres.longueur.ordinal()))
                .appendQueryParameter("position", String.valueOf(criteres.position))
                .appendQueryParameter("rang", String.valueOf(criteres.rang == 0 ? 0 : criteres.rang + 1));
        get(context, uri, criteres, callback);
    }

    /**
     * Tells the web service that a name was added to or removed from the favourites; the answer is
     * ignored.
     */
    public static void updateFavori(Context context, final Prenom prenom, final String country, final boolean added) {
        // Both listeners are null, so a failure is not reported to the app either; getParams is
        // called when the request body is built.
        StringRequest request = new StringRequest(Request.Method.POST,
                context.getString(R.string.base_url) + "favori", null, null) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("pays", country);
                params.put("prenom", prenom.name);
                // gender goes out as its decimal value, the same 1/2 form the tests post for sexe.
                params.put("sexe", String.valueOf(prenom.gender));
                params.put("ajout", added ? "1" : "0");
                return params;
            }
        };
        queue(context).add(request);
    }

    /**
     * Common URL prefix for fetch and search: base_url plus path, then pays, dpt only when a
     * department is chosen, and the years as debut and fin.
     */
    private static Uri.Builder territory(Context context, String path, Criteres criteres) {
        Uri.Builder uri = Uri.parse(context.getString(R.string.base_url) + path).buildUpon()
                .appendQueryParameter("pays", criteres.pays.code);
        // Without a department, the dpt key is left out entirely rather than sent empty.
        if (criteres.hasDepartement()) {
            uri.appendQueryParameter("dpt", criteres.departement.territoryCode);
        }
        return uri.appendQueryParameter("debut", String.valueOf(criteres.anneeDebut))
                .appendQueryParameter("fin", String.valueOf(criteres.anneeFin));
    }

    private static void get(Context context, Uri.Builder uri, final Criteres criteres, final FetchCallback callback) {
        queue(context).add(new StringRequest(Request.Method.GET, uri.build().toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onSuccess(criteres, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(criteres, error);
                    }
                }));
    }

    /**
     * Synchronized so two threads asking at once cannot each create a queue. The application
     * context keeps the queue from holding on to an activity.
     */
    private static synchronized RequestQueue queue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}
