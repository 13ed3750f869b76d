/*
 * Describes one territory of a region: its code, display name and data year range. parse reads
 * "code|name|start|end" strings; a string without a pipe becomes an "ALL" entry with years 0.
 * Equality uses the code only.
 */
package com.velmeren.prenoms;

import java.io.Serializable;

public class Territory implements Serializable {
    String territoryCode;
    String territoryName;
    int startYear;
    int endYear;

    public Territory(String territoryCode, String territoryName, int startYear, int endYear) {
        this.territoryCode = territoryCode;
        this.territoryName = territoryName;
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /**
     * Example: "A1|Nord|1970|2000" gives code A1, name Nord, years 1970–2000. Null or empty input
     * gives null. Fewer than four parts throws ArrayIndexOutOfBoundsException, and non-numeric
     * years throw NumberFormatException.
     */
    public static Territory parse(String departement) {
        if (departement == null || departement.length() == 0) {
            return null;
        }
        if (departement.contains("|")) {
            String[] parts = departement.split("\\|");
            int startYear = Integer.parseInt(parts[2]);
            int endYear = Integer.parseInt(parts[3]);
            return new Territory(parts[0], parts[1], startYear, endYear);
        } else {
            return new Territory("ALL", departement, 0, 0);
        }
    }

    public boolean isAllTerritories() {
        return territoryCode.equals("ALL");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof Territory)) return false;

        Territory territory = (Territory) o;

        return territoryCode.equals(territory.territoryCode);
    }

    @Override
    public String toString() {
        // "ALL" shows only the name; other entries put the code first.
        return !"ALL".equals(territoryCode) ? territoryCode + " " + territoryName : territoryName;
    }
}
