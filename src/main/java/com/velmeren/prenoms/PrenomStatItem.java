/*
 * Adds nothing to PrenomResult; a subtype with identical members.
 */
package com.velmeren.prenoms;

public class PrenomStatItem extends PrenomResult {
}
