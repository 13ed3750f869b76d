/*
 * Parses a web-service JSON response into PrenomResult entries, each pairing a Prenom with a
 * count, year, rank and percent. It also builds a localized rank label. parseResults reads the
 * "resultat" array and hands each object to fromJson.
 */
package com.velmeren.prenoms;

import android.content.res.Resources;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrenomResult implements Serializable {
    Prenom prenom;
    int count;
    int year;
    int rank;
    double percent;

    public PrenomResult() { }

    /**
     * Retourne un résultat à partir d'un JSON
     * @throws org.json.JSONException
     */
    public static PrenomResult fromJson(JSONObject json) throws JSONException {
        // Missing keys leave the defaults: a null name, 0 for gender, count, year and rank, and
        // 0.0 for percent.
        PrenomResult prenomResult = new PrenomResult();
        Prenom n = new Prenom();

        if (json.has("prenom")) {
            n.name = json.getString("prenom");
        }

        if (json.has("sexe")) {
            n.gender = json.getInt("sexe");
        }

        prenomResult.prenom = n;

        if (json.has("nombre")) {
            prenomResult.count = json.getInt("nombre");
        }

        // "total" prend le pas sur "nombre"
        if (json.has("total")) {
            prenomResult.count = json.getInt("total");
        }

        if (json.has("annee")) {
            prenomResult.year = json.getInt("annee");
        }

        if (json.has("classement")) {
          prenomResult.rank = json.getInt("classement");
        }

        // An empty "pourcent" string is skipped, keeping percent at 0.0 instead of making
        // getDouble throw.
        if (json.has("pourcent") && json.getString("pourcent").length() > 0) {
          prenomResult.percent = json.getDouble("pourcent");
        }

        return prenomResult;
    }

    /**
     * Traite la réponse JSON d'un web service et retourne la liste des résultats.
     * @throws org.json.JSONException
     */
    public static ArrayList<PrenomResult> parseResults(String json) throws JSONException {
        // A response without "resultat" gives an empty list; malformed JSON throws JSONException.
        ArrayList<PrenomResult> results = new ArrayList<PrenomResult>();
        JSONObject jResponse = new JSONObject(json);

        if (jResponse.has("resultat")) {
            JSONArray jArray = jResponse.getJSONArray("resultat");

            int count = jArray.length();

            for (int i = 0; i < count; i++) {
                PrenomResult prenom = fromJson(jArray.getJSONObject(i));
                results.add(prenom);
            }
        }

        return results;
    }

  public String getRankLabel(Resources r) {
    // Ranks 0 to 3 have fixed labels, with 0 giving an empty string. Any other rank fills the
    // quantieme format; rank 7, for example, is passed as 7.
    switch (rank) {
      case 0: return "";
      case 1: return r.getString(R.string.premier);
      case 2: return r.getString(R.string.deuxieme);
      case 3: return r.getString(R.string.troisieme);
    }
    return String.format(r.getString(R.string.quantieme), rank);
  }

  @Override
  public String toString() {
    return prenom.name + " " + prenom.gender + " " + year + " " + count;
  }

  public PrenomResult(Prenom prenom, int count, int year) {
    this.prenom = prenom;
    this.count = count;
    this.year = year;
  }
}
