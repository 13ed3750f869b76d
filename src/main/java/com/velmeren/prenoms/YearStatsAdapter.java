/*
 * RecyclerView adapter with one row per PrenomResult: the year, births with percentage, and rank.
 * It holds the given list by reference, so changes to it appear after the adapter's notify calls.
 */
package com.velmeren.prenoms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class YearStatsAdapter extends RecyclerView.Adapter<YearStatsAdapter.YearViewHolder> {

    private Context context;
    private ArrayList<PrenomResult> items;

    public YearStatsAdapter(Context context, ArrayList<PrenomResult> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public YearViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.affichage_annee_donnees, viewGroup, false);
        return new YearViewHolder(view);
    }

    @Override
    public void onBindViewHolder(YearViewHolder yearViewHolder, int i) {
        final PrenomResult item = items.get(i);

        // Concatenating with "" turns the int year into text; setText with an int would treat it
        // as a resource id.
        yearViewHolder.yearText.setText("" + item.year);
        String resume = String.format(context.getString(R.string.n_naissances_n_pourcent), item.count, item.percent);
        yearViewHolder.countText.setText(resume);

        // Rank 0 means unranked and shows the non_classe string instead of a number.
        if (item.rank != 0) {
            String rang = String.format(context.getString(R.string.classement_n), item.rank);
            yearViewHolder.rankText.setText(rang);
        } else {
            yearViewHolder.rankText.setText(context.getString(R.string.non_classe));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Inner holder that keeps the row's three text views, found once per inflated row.
     */
    public class YearViewHolder extends RecyclerView.ViewHolder {
        private final TextView rankText;
        private final TextView countText;
        private final TextView yearText;

        public YearViewHolder(View itemView) {
            super(itemView);

            yearText = itemView.findViewById(R.id.donnee_annee);
            countText = itemView.findViewById(R.id.donnee_nombre);
            rankText = itemView.findViewById(R.id.donnee_classement);
        }
    }
}
