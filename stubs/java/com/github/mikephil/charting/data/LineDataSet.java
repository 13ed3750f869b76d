// Stand-in for the MPAndroidChart library (com.github.PhilJay:MPAndroidChart),
// which the package registry doesn't serve.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    private final List<Entry> entries;
    private final String label;
    private int color = 0xFF8CEAFF;
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Read by LineChart when drawing. */
    public int getColor() {
        return color;
    }

    /**
     * Ignored, since this stub never draws values or circles; the real data set draws both by
     * default.
     */
    public void setDrawValues(boolean drawValues) {}

    public void setDrawCircles(boolean drawCircles) {}

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /** Read by LineChart when drawing. */
    public float getLineWidth() {
        return lineWidth;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public String getLabel() {
        return label;
    }
}
