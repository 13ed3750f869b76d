/*
 * Holds the filters of one name search and turns them into display text. The form constructor
 * fills the prefix, suffix, year, length and gender filters. The constructor taking a Prenom sets
 * a single name and takes its years from the chosen department or else the region. describe picks
 * its wording by whether prenom is set. equals compares every field, rang and position included,
 * and clone makes shallow copies, so callers can keep a snapshot and later test whether the
 * filters changed.
 */
package com.velmeren.prenoms;

import android.content.res.Resources;

import java.io.Serializable;

public class Criteres implements Serializable, Cloneable {

    /**
     * Region searched; equals calls pays.equals directly, so both sides need a non-null pays.
     */
    Region pays;
    /**
     * Null, or the all-territories entry, means the whole region; see hasDepartement.
     */
    Territory departement;
    /**
     * Prefix and suffix filters; describe treats an empty string as no filter and needs both
     * non-null when prenom is null.
     */
    String debutNom;
    String finNom;
    int anneeDebut;
    int anneeFin;
    Longueur longueur;
    /**
     * Gender flags: both true or both false are described as all genders.
     */
    boolean masculin;
    boolean feminin;

    /**
     * Non-null only in single-name mode, where it selects the one-line wording in describe.
     */
    String prenom;
    /**
     * Left at 0 by both constructors but still compared in equals.
     */
    int rang;
    int position;

    public Criteres(Region paysChoisi, Territory departementChoisi, Prenom prenomChoisi) {
        this.pays = paysChoisi;
        this.departement = departementChoisi;
        this.prenom = prenomChoisi.name;
        // gender 2 is feminine
        this.feminin = prenomChoisi.gender == 2;
        // Exactly one gender flag is true here, and describe turns masculin into M or F.
        this.masculin = !feminin;

        // A specific department narrows the years to its own span; otherwise the region's full
        // span is used.
        if (hasDepartement()) {
            this.anneeDebut = departement.startYear;
            this.anneeFin = departement.endYear;
        }
        else {
            this.anneeDebut = paysChoisi.getFirstYear();
            this.anneeFin = paysChoisi.getLastYear();
        }
        this.longueur = Longueur.TOUTE;
    }

    enum Longueur {
        TOUTE,
        TRES_COURT,
        COURT,
        MOYEN,
        LONG
    }

    public Criteres(Region paysChoisi, String debutNom, String finNom, int anneeDebut, int anneeFin, Longueur longueur, boolean feminin, boolean masculin) {
        this.pays = paysChoisi;
        this.debutNom = debutNom;
        this.finNom = finNom;
        this.anneeDebut = anneeDebut;
        this.anneeFin = anneeFin;
        this.longueur = longueur;
        this.feminin = feminin;
        this.masculin = masculin;
    }

    /**
     * Builds either a multi-line summary of the filters or, when prenom is set, one line with
     * name, gender letter and place. Example: feminine only, prefix "ma", empty suffix gives the
     * prenoms label, the feminine label and "MA...", then a new line with place and years.
     */
    public String describe(Resources resources) {
        StringBuilder sb = new StringBuilder();
        if (this.prenom == null) {
            sb.append(resources.getString(R.string.prenoms));
            if (feminin && !masculin) {
                sb.append(" ");
                sb.append(resources.getString(R.string.feminin));
            }
            else if (masculin && !feminin) {
                sb.append(" ");
                sb.append(resources.getString(R.string.masculin));
            }
            else {
                // if both false OR both true, same thing
                sb.append(" ");
                sb.append(resources.getString(R.string.tous_les_genres));
            }
            sb.append(" ");
            // The ellipsis appears only when at least one part is non-empty: "" and "ette" gives
            // "...ETTE".
            if (debutNom.length()+finNom.length() > 0) {
                if (debutNom.length() > 0) {
                    sb.append(debutNom.toUpperCase());
                }
                sb.append("...");
                if (finNom.length() > 0) {
                    sb.append(finNom.toUpperCase());
                }
            }

            sb.append("\n");
            sb.append(describePays());

            sb.append(" ");
            sb.append(describeYears(resources));

            // TOUTE has no case, so no length line is added.
            switch (longueur) {
                case TRES_COURT:
                    sb.append("\n");
                    sb.append(resources.getString(R.string.longueur)).append(": ");
                    sb.append(resources.getString(R.string.tres_court));
                    break;

                case COURT:
                    sb.append("\n");
                    sb.append(resources.getString(R.string.longueur)).append(": ");
                    sb.append(resources.getString(R.string.court));
                    break;
                case MOYEN:
                    sb.append("\n");
                    sb.append(resources.getString(R.string.longueur)).append(": ");
                    sb.append(resources.getString(R.string.moyen));
                    break;
                case LONG:
                    sb.append("\n");
                    sb.append(resources.getString(R.string.longueur)).append(": ");
                    sb.append(resources.getString(R.string.long_));
                    break;
            }
        }
        else {
            // Years and length are not shown in this single-name form.
            sb.append(String.format(resources.getString(R.string.prenom_genre), this.prenom.toUpperCase(), masculin ? "M" : "F"));
            sb.append(" ");
            sb.append(describePays());

        }

        return sb.toString();
    }

    @Override
    protected Object clone() {
        Criteres clone = null;
        try {
            clone = (Criteres) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    /**
     * Equal years use the en format with one value; otherwise entre_et receives start then end,
     * e.g. 1990 and 2000.
     */
    public String describeYears(Resources resources) {
        StringBuilder sb = new StringBuilder();
        if (anneeDebut == anneeFin) {
            sb.append(String.format(resources.getString(R.string.en), anneeDebut));
        }
        else {
            sb.append(String.format(resources.getString(R.string.entre_et), anneeDebut, anneeFin));
        }
        return sb.toString();
    }

    /**
     * Region preposition name, followed by the department in parentheses only when a specific one
     * is chosen.
     */
    public String describePays() {
        StringBuilder sb = new StringBuilder();
        sb.append(pays.prepositionName);
        if (hasDepartement()) {
            sb.append(" (").append(departement.territoryName).append(")");
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Criteres)) return false;
        Criteres c = (Criteres)o;
        if (!this.pays.equals(c.pays)) return false;
        if (this.prenom == null ? c.prenom != null : !this.prenom.equals(c.prenom)) return false;
        if (this.debutNom == null ? c.debutNom != null : !this.debutNom.equals(c.debutNom)) return false;
        if (this.finNom == null ? c.finNom != null : !this.finNom.equals(c.finNom)) return false;
        if (this.departement == null ? c.departement != null : !this.departement.equals(c.departement)) return false;
        if (this.anneeDebut != c.anneeDebut) return false;
        if (this.anneeFin != c.anneeFin) return false;
        if (this.masculin != c.masculin) return false;
        if (this.feminin != c.feminin) return false;
        if (this.longueur != c.longueur) return false;
        if (this.rang != c.rang) return false;
        if (this.position != c.position) return false;
        return true;
    }

    /**
     * False both for null and for the all-territories entry, so both mean the whole region.
     */
    public boolean hasDepartement() {
        return departement != null && !departement.isAllTerritories();
    }
}
