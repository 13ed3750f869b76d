/*
 * Lets a screen supply its title and an icon resource id.
 */
package com.velmeren.prenoms;

interface TitleIconProvider {
    String getTitle();

    int getIconRes();
}
