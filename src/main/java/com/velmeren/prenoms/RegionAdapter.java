/*
 * Feeds the region spinner, showing each region's display name with its flag drawn to the left of
 * the text.
 */
package com.velmeren.prenoms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class RegionAdapter extends ArrayAdapter<Region> {
  private final LayoutInflater inflater;
  private final Context context;
  private final List<Region> regions;
  private final int layoutRes;
  
  public RegionAdapter(Context context, int textViewResId, List<Region> objects) {
    super(context, textViewResId, objects);
    this.context = context;
    regions = objects;
    layoutRes = textViewResId;
    inflater = LayoutInflater.from(context);
  }
  
  /**
   * A new view is inflated on every call and convertView is not reused. The same view serves both
   * the closed spinner and its drop-down.
   */
  private View createItemView(int position) {
    TextView itemView = (TextView) inflater.inflate(layoutRes, null);
    itemView.setText(regions.get(position).displayName);
    itemView.setCompoundDrawablesWithIntrinsicBounds(regions.get(position).flagRes, 0, 0, 0);
    // The gap between flag and text comes from the small_padding dimension.
    itemView.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.small_padding));
    return itemView;
  }
  
  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    return createItemView(position);
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return createItemView(position);
  }
}
