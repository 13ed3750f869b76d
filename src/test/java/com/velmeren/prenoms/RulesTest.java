/*
 * Tests of Criteres, Territory and PrenomResult, run under Robolectric for resources and the
 * region list. They fix the equality and description of search criteria, the parsing of
 * pipe-separated territory lines, and how service JSON rows become results and rank labels.
 */
package com.velmeren.prenoms;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();
    /**
     * The first region is France; its departments list starts with the all-territories entry.
     */
    private final Region france = Region.getAllRegions(context).get(0);

    @Test
    public void criteresEqualityTakesEveryFieldAndDescribeReadsThem() {
        Criteres search = new Criteres(france, "al", "", 2018, 2018, Criteres.Longueur.COURT, true, false);
        // clone must give an equal copy. Changing only position, only departement, or only the
        // last constructor flag must break equality.
        Criteres same = (Criteres) search.clone();
        assertEquals(search, same);
        same.position = 100;
        assertNotEquals(search, same);
        same = (Criteres) search.clone();
        same.departement = france.departments.get(1);
        assertNotEquals(search, same);
        assertNotEquals(search, new Criteres(france, "al", "", 2018, 2018, Criteres.Longueur.COURT, true, true));

        // describe upper-cases the letters, puts "..." on the open side ("AL...", "...NE"), and
        // shows a single year or a range.
        assertEquals("Prénoms féminins AL...\nen France en 2018\nLongueur: Court (4 à 5 lettres)", search.describe(resources));
        Criteres both = new Criteres(france, "", "ne", 1990, 2000, Criteres.Longueur.TOUTE, false, false);
        both.departement = Territory.parse("75|Paris|1968|2018");
        assertEquals("Prénoms Tous les genres ...NE\nen France (Paris) entre 1990 et 2000", both.describe(resources));

        // The all-territories entry counts as no department, and a name request starts in 1900.
        Criteres name = new Criteres(france, Territory.parse("Toute la France"), new Prenom("Louise", 2));
        assertFalse(name.hasDepartement());
        assertEquals(1900, name.anneeDebut);
        assertEquals("LOUISE (F) en France", name.describe(resources));
    }

    @Test
    public void territoryParsesFullLinesTheAllTerritoriesLineAndNothing() {
        Territory paris = Territory.parse("75|Paris|1968|2018");
        assertEquals("75", paris.territoryCode);
        assertEquals("Paris", paris.territoryName);
        assertEquals(1968, paris.startYear);
        assertEquals(2018, paris.endYear);
        assertFalse(paris.isAllTerritories());

        // A line without pipes is the all-territories entry: its name is the whole line and
        // endYear stays 0, while empty or null input gives null.
        Territory all = Territory.parse("Toute la France");
        assertTrue(all.isAllTerritories());
        assertEquals("Toute la France", all.toString());
        assertEquals(0, all.endYear);
        assertNull(Territory.parse(""));
        assertNull(Territory.parse(null));

        assertEquals("Toute la France", france.departments.get(0).territoryName);
        // Loaded from resources, the all-territories entry gets end year 2018, unlike one parsed
        // from a bare line.
        assertEquals(2018, france.departments.get(0).endYear);
        assertEquals("Bouches-du-Rhône", france.departments.get(1).territoryName);
    }

    @Test
    public void prenomResultReadsTheServiceRows() throws JSONException {
        // A total row takes its count from total, not nombre, and an empty pourcent reads as 0.
        PrenomResult total = PrenomResult.fromJson(new JSONObject("{\"nombre\":3,\"total\":7,\"pourcent\":\"\"}"));
        assertEquals(7, total.count);
        assertEquals(0.0, total.percent, 0);
        PrenomResult year = PrenomResult.fromJson(new JSONObject(
                "{\"prenom\":\"LÉA\",\"sexe\":2,\"annee\":2018,\"nombre\":9,\"classement\":4,\"pourcent\":\"1.25\"}"));
        assertEquals(new Prenom("léa", 2), year.prenom);
        assertEquals(2018, year.year);
        assertEquals(1.25, year.percent, 0);

        ArrayList<PrenomResult> rows = PrenomResult.parseResults("{\"resultat\":[{\"prenom\":\"A\"},{\"prenom\":\"B\"}]}");
        assertEquals(2, rows.size());
        // A body with no resultat key gives an empty list, and a body that is not JSON throws
        // JSONException.
        assertEquals(0, PrenomResult.parseResults("{\"autre\":[]}").size());
        assertThrows(JSONException.class, () -> PrenomResult.parseResults("<html>"));

        // A rank of 4 gives "4e", 1 gives "1er", and 0 gives an empty label.
        assertEquals("4e", year.getRankLabel(resources));
        year.rank = 1;
        assertEquals("1er", year.getRankLabel(resources));
        year.rank = 0;
        assertEquals("", year.getRankLabel(resources));
    }
}
