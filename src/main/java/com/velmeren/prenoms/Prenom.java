/*
 * Holds a first name and a gender code, with equality and hashing that ignore the case of the
 * name.
 */
package com.velmeren.prenoms;

import java.io.Serializable;

public class Prenom implements Serializable {
  String name;
  int gender;

  public Prenom() { }

  /**
   * Gender 1 gives the male icon; any other value, 0 included, gives the female one.
   */
  public int getGenderIcon() {
      return (gender == 1) ? R.drawable.ic_male : R.drawable.ic_female;
  }

  @SuppressWarnings("SimplifiableIfStatement")
  @Override
  public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof Prenom)) return false;
      Prenom otherPrenom = (Prenom) other;
      // Compare le prénom sans tenir compte de la casse, puis le genre
      return name.toLowerCase().equals(otherPrenom.name.toLowerCase()) &&
              gender == otherPrenom.gender;
  }

  @Override
  public int hashCode() {
      // Lowercased as in equals, so names that differ only in case hash alike.
      return name.toLowerCase().hashCode() * 31 + gender;
  }

  @Override
  public String toString() {
      return PrenomUtils.formatName(name) + " " + gender;
  }

  public Prenom(String name, int gender) {
    this.name = name;
    this.gender = gender;
  }
}
