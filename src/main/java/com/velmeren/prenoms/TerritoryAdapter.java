/*
 * Spinner adapter showing each territory's name, without the code, in both the closed view and the
 * drop-down.
 */
package com.velmeren.prenoms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class TerritoryAdapter extends ArrayAdapter<Territory> {
    private final int layoutRes;
    private final LayoutInflater inflater;
    private final List<Territory> items;

    public TerritoryAdapter(Context context, int res, List<Territory> objects) {
        super(context, res, objects);
        this.items = objects;
        this.layoutRes = res;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position);
    }

    /**
     * Inflates a fresh view on each call and ignores convertView. The layout's root must be a
     * TextView, or the cast fails.
     */
    private View createItemView(int position) {
        TextView tv = (TextView) inflater.inflate(layoutRes, null);
        tv.setText(items.get(position).territoryName);
        return tv;
    }
}
