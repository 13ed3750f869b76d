/*
 * Shows a list of Prenom rows in a RecyclerView, each with formatted name, gender icon and
 * favourite checkbox. A row tap goes to the PrenomClickListener. A checkbox toggle writes to the
 * FavorisStore, then swaps the adapter's list for the store's favourites, so after the first
 * toggle the rows show favourites only.
 */
package com.velmeren.prenoms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PrenomsAdapter extends RecyclerView.Adapter<PrenomsAdapter.PrenomViewHolder> {
    /**
     * Initially the caller's list; replaced by the store's favourites on the first checkbox
     * toggle.
     */
    private ArrayList<Prenom> prenoms;
    private PrenomClickListener listener;
    private Context context;
    /**
     * Row layout inflated for every holder; it must contain the three ids looked up in
     * PrenomViewHolder.
     */
    private int layoutId;
    private final FavorisStore favoris;

    public PrenomsAdapter(Context context, int layoutId, ArrayList<Prenom> prenoms, PrenomClickListener listener, FavorisStore favoris) {
        this.context = context;
        this.prenoms = prenoms;
        this.layoutId = layoutId;
        this.listener = listener;
        this.favoris = favoris;
    }

    @Override
    public void onBindViewHolder(PrenomViewHolder vh, int index) {
        // Captured by both listeners below, which are replaced on each bind, so a recycled row
        // never acts on its old item.
        final Prenom p = prenoms.get(index);

        vh.nomView.setText(PrenomUtils.formatName(p.name));
        vh.genreImage.setImageResource(p.getGenderIcon());
        vh.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPrenomClick(p);
            }
        });
        // The recycled checkbox takes this item's state with no listener attached, so binding adds
        // or removes nothing.
        vh.favoriCheckBox.setOnCheckedChangeListener(null);
        vh.favoriCheckBox.setChecked(favoris.isFavori(p));
        vh.favoriCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    favoris.addFavori(p);
                } else {
                    favoris.removeFavori(p);
                }
                // After any toggle the list is replaced by the store's current favourites, so
                // getItemCount follows the store from then on, and the rows are redrawn from it.
                prenoms = favoris.getFavoris();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public PrenomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated without attaching to parent, because RecyclerView adds the row itself.
        View prenomView = inflater.inflate(layoutId, parent, false);

        PrenomViewHolder vh = new PrenomViewHolder(prenomView);
        return vh;
    }

    @Override
    public int getItemCount() {
        // Reads the current list, which is the favourites list after any toggle.
        return prenoms.size();
    }

    public class PrenomViewHolder extends RecyclerView.ViewHolder {
        private final View rowView;
        private final TextView nomView;
        private final CheckBox favoriCheckBox;
        private ImageView genreImage;

        /**
         * Views are looked up once per inflated row and reused across binds.
         */
        public PrenomViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            nomView = itemView.findViewById(R.id.prenom_favori_nom);
            genreImage = itemView.findViewById(R.id.prenom_favori_genre_image);
            favoriCheckBox = itemView.findViewById(R.id.prenom_favori_checkbox);
        }
    }

    public interface PrenomClickListener {
        void onPrenomClick(Prenom prenom);
    }

}
