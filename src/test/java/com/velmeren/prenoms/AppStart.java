/*
 * Prints the action bar title, every bottom tab with the selected one marked, the showing dialog's
 * title and two buttons, and every row of the ranking list. Nothing is asserted, so the run fails
 * only on an exception such as a missing view.
 */
package com.velmeren.prenoms;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, with Robolectric as the Android host: starts the stub web service, launches
 * MainActivity and prints what the screen shows. Not a test (the plain test run leaves it out):
 * mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = TestApp.launch();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        for (int i = 0; i < tabs.size(); i++) {
            System.out.println("Tab: " + tabs.getItem(i).getTitle() + (tabs.getItem(i).isChecked() ? " (selected)" : ""));
        }
        // The welcome dialog may be absent or hidden, so it is printed only when it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            AlertDialog alert = (AlertDialog) dialog;
            System.out.println("Dialog: " + ((TextView) alert.findViewById(R.id.alertTitle)).getText()
                    + " [" + alert.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                    + "] [" + alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        }
        // Rows are taken through TestApp.row. A row whose layout has no prenom_data_nom view, such
        // as the last one that loads the next hundred, is printed as a TextView's own text.
        RecyclerView list = activity.findViewById(R.id.palmares_liste);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = TestApp.row(list, i);
            TextView name = row.findViewById(R.id.prenom_data_nom);
            TextView count = row.findViewById(R.id.prenom_data_nombre);
            System.out.println(name == null ? ((TextView) row).getText() : name.getText() + "  " + count.getText());
        }
    }
}
