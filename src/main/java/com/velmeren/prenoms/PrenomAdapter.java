/*
 * Binds a list of PrenomResult rows to a RecyclerView. Each PrenomStatItem becomes a load-more
 * button, and every other row shows rank, formatted name, gender icon, an optional count and a
 * favorite checkbox. Clicks on a name and on the load-more button go to the PrenomListener, and
 * checkbox changes update the FavorisStore. The list is held by reference, so the owner changes it
 * and then calls notifyDataSetChanged.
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

public class PrenomAdapter extends RecyclerView.Adapter<PrenomAdapter.PrenomViewHolder> {
    private Context context;
    /**
     * The same list object the owner passed in; it is not copied.
     */
    private ArrayList<PrenomResult> items;
    private int layoutRes;
    private PrenomListener listener;
    private final FavorisStore favoris;
    private final boolean showRank;
    private boolean showCount;
    private boolean showGenderIcon;

    public PrenomAdapter(Context context,
                         int layoutRes,
                         ArrayList<PrenomResult> items,
                         PrenomListener listener,
                         FavorisStore favoris, boolean showRank, boolean showCount) {
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
        this.listener = listener;
        this.favoris = favoris;
        this.showRank = showRank;
        this.showCount = showCount;
        showGenderIcon = true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is the load-more row and type 1 a name row; onCreateViewHolder picks the layout
        // from this value.
        if (items.get(position) instanceof PrenomStatItem) return 2;
        return 1;
    }

    @Override
    public void onBindViewHolder(PrenomViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            if (position > items.size() - 1) return;
            final PrenomResult result = items.get(position);
            // The rank comes from the list position, not from the result: position 0 shows "1. ".
            String rank = showRank ? (position + 1) + ". " : "";
            holder.nameText.setText(rank + PrenomUtils.formatName(result.prenom.name));

            if (showGenderIcon) {
                holder.genderImage.setImageResource(result.prenom.getGenderIcon());
            }
            holder.genderImage.setVisibility(showGenderIcon
                    ? View.VISIBLE : View.GONE);

            // With %,d the grouping follows the default locale; for example, 12345 shows as 12,345
            // in English.
            if (showCount) {
                // Précise les milliers avec un séparateur
                final String count = String.format("%,d", result.count);
                holder.countText.setText(count);
            } else {
                holder.countText.setText("");
            }

            // Listeners are set on every bind because holders are recycled and must act on the
            // result now bound.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClicked(result);
                }
            });

            holder.favoriteBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
               @Override
               public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                   if (isChecked) {
                       favoris.addFavori(result.prenom);
                   } else {
                       favoris.removeFavori(result.prenom);
                   }
               }
           }
            );

            // Reflects the store's current state. CompoundButton calls the listener just set
            // whenever this changes the checked state.
            holder.favoriteBox.setChecked(favoris.isFavori(result.prenom));
        } else {
            // Load-more row: a click asks the listener for the next page.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLoadMore();
                }
            });
        }
    }

    public static interface PrenomListener {
        void onLoadMore();
        void onItemClicked(PrenomResult result);
    }

    @Override
    public PrenomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView;
        if (viewType == 1) {
            itemView = inflater.inflate(layoutRes, parent, false);
        } else {
            itemView = inflater.inflate(R.layout.liste_more_bouton, parent, false);
        }

        return new PrenomViewHolder(itemView);
    }

    public class PrenomViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final TextView nameText;
        private final ImageView genderImage;
        private final TextView countText;
        private final CheckBox favoriteBox;

        public PrenomViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameText = itemView.findViewById(R.id.prenom_data_nom);
            genderImage = itemView.findViewById(R.id.prenom_data_genre_image);
            countText = itemView.findViewById(R.id.prenom_data_nombre);
            favoriteBox = itemView.findViewById(R.id.checkbox_favori);
        }
    }

    /**
     * Takes effect at the next bind, so callers notify the adapter afterwards.
     */
    public void setShowCount(boolean showCount) {
      this.showCount = showCount;
    }

}
