/*
 * Describes a country or region whose name data covers a range of years, with display strings and
 * a flag taken from resources and an optional list of departments. The constructor parses the
 * department string array into Territory entries and gives the entry coded "ALL" the region's own
 * year range. It then sorts the list with the all-territories entry first. getAllRegions builds
 * the region table and returns the regions offered for selection; equals compares only the code.
 */
package com.velmeren.prenoms;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class Region implements Serializable {
  String displayName;
  final String prepositionName;
  String code;
  private int firstYear;
  private int lastYear;
  private int deptArrayRes;
  int flagRes;
  boolean active;
  /**
   * Null when the region has no department array.
   */
  ArrayList<Territory> departments;

  public Region(Context context, int aDisplayName, int aPrepositionName, String code, int firstYear,
                int lastYear, int deptArrayRes, int flagRes, boolean active) {
    super();
    displayName = context.getResources().getString(aDisplayName);
    prepositionName = context.getResources().getString(aPrepositionName);
    this.code = code;
    this.firstYear = firstYear;
    this.lastYear = lastYear;
    this.deptArrayRes = deptArrayRes;
    this.flagRes = flagRes;
    this.active = active;

    // A resource id of 0 means no departments; hasDepartments uses the same test.
    if (deptArrayRes != 0) {
      this.departments = new ArrayList<Territory>();
      for (String dept : context.getResources().getStringArray(deptArrayRes)) {
        Territory territory = Territory.parse(dept);
        // The all-territories entry covers the whole region, so it takes the region's years, for
        // example 1900 to 2018 for the region coded fr.
        if (territory.territoryCode.equals("ALL")) {
          territory.startYear = this.firstYear;
          territory.endYear = this.lastYear;
        }
        this.departments.add(territory);
      }

      // The all-territories entry sorts before the rest. The others compare by name with
      // String.compareTo, which is case-sensitive.
      Collections.sort(this.departments, new Comparator<Territory>() {
        @Override
        public int compare(Territory lhs, Territory rhs) {
          if (lhs.isAllTerritories()) return -1;
          if (rhs.isAllTerritories()) return 1;
          return lhs.territoryName.compareTo(rhs.territoryName);
        }
      });
    }
  }

  public int getFirstYear() {
    return firstYear;
  }

  public int getLastYear() {
    return lastYear;
  }

  public boolean hasDepartments() {
    return deptArrayRes != 0;
  }

  public static ArrayList<Region> getAllRegions(Context c) {
    String languageCode = Locale.getDefault().getLanguage();
    String countryCode = Locale.getDefault().getCountry();

    // Arguments in order: display and preposition strings, code, first and last year, department
    // array or 0, flag, and active flag.
    Region france = new Region(c,
            R.string.france,
            R.string.en_france,
            "fr", 1900, 2018,
            R.array.array_dpt_fr,
            R.drawable.france,
            true);

    boolean active = true;

    Region allStates = new Region(c,
            R.string.etats_unis,
            R.string.aux_usa,
            "us", 1880, 2018,
            R.array.array_states_us,
            R.drawable.us,
            active);
    Region unitedKingdom = new Region(c,
            R.string.angleterre_galles,
            R.string.en_eng_et_galles,
            "uk", 1996, 2015,
            0,
            R.drawable.uk,
            active);
    Region scotland = new Region(c,
            R.string.ecosse,
            R.string.en_ecosse,
            "ecosse", 1974, 2016,
            0,
            R.drawable.scotland,
            active);
    Region suede = new Region(c,
            R.string.suede,
            R.string.en_suede,
            "suede", 1998, 2016,
            0,
            R.drawable.sweden,
            active);
    Region belgique = new Region(c,
            R.string.belgique,
            R.string.en_belgique,
            "belgique", 1995, 2015,
            0,
            R.drawable.belgium,
            active);
    Region canada = new Region(c,
            R.string.canada,
            R.string.au_canada,
            "ca", 1917, 2013,
            R.array.array_states_ca,
            R.drawable.canada,
            active);
    Region northIreland = new Region(c,
            R.string.northern_ireland,
            R.string.in_northern_ireland,
            "north_ireland", 1997, 2016,
            0,
            R.drawable.uk,
            active);
    Region swiss = new Region(c,
            R.string.suisse,
            R.string.en_suisse,
            "suisse", 1922, 2016,
            0,
            R.drawable.switzerland,
            active);
    Region norway = new Region(c,
            R.string.norvege,
            R.string.in_norway,
            "norvege", 2007, 2016,
            0,
            R.drawable.norway,
            active);
    Region netherlands = new Region(c,
            R.string.netherlands,
            R.string.in_netherlands,
            "nl", 2014, 2016,
            0,
            R.drawable.netherlands,
            active);
    Region newZealand = new Region(c,
            R.string.new_zealand,
            R.string.in_new_zealand,
            "nz", 1954, 2016,
            0,
            R.drawable.new_zealand,
            active);
    Region portugal = new Region(c,
            R.string.portugal,
            R.string.in_portugal,
            "pt", 2014, 2016,
            0,
            R.drawable.portugal,
            active);

    // Only the regions coded fr, belgique and suisse go into the returned list, in that order. The
    // fragment's spinner keeps this order and selects the first by default.
    ArrayList<Region> regions = new ArrayList<>();

    regions.add(france);
    regions.add(belgique);
    regions.add(swiss);

    return regions;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof Region)) return false;
    Region otherRegion = (Region)other;
    // Regions with the same code are equal, whatever their names or years.
    return code.equals(otherRegion.code);
  }
}
