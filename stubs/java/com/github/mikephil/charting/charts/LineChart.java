// Stand-in for the MPAndroidChart library (com.github.PhilJay:MPAndroidChart),
// which the package registry doesn't serve.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Paint fill = new Paint();
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private boolean drawGridBackground;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setStyle(Paint.Style.FILL);
        line.setStyle(Paint.Style.STROKE);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * Ignored, since this stub has no touch handling; the real chart handles gestures.
     */
    public void setTouchEnabled(boolean enabled) {}

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public Description getDescription() {
        return description;
    }

    /**
     * No animation: the chart is simply redrawn in full at once, whereas the real chart animates
     * over the given durations.
     */
    public void animateXY(int durationX, int durationY) {
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * Draws only the lines, stretched over the whole view on one shared scale, without the axes,
     * legend, description or value labels that the real chart draws.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        if (drawGridBackground) {
            fill.setColor(gridBackgroundColor);
            canvas.drawRect(0, 0, w, h, fill);
        }
        if (data == null || w <= 0 || h <= 0) {
            return;
        }
        // One shared scale over all entries of all sets.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        int total = 0;
        LineDataSet set;
        for (int s = 0; (set = data.getDataSetByIndex(s)) != null; s++) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
                total++;
            }
        }
        if (total == 0) {
            return;
        }
        float spanX = maxX - minX;
        float spanY = maxY - minY;
        for (int s = 0; (set = data.getDataSetByIndex(s)) != null; s++) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = spanX > 0 ? (e.getX() - minX) / spanX * w : w / 2f;
                float py = spanY > 0 ? h - (e.getY() - minY) / spanY * h : h / 2f;
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            if (set.getEntryCount() == 1) {
                // A lone point: draw a tiny stroke so it stays visible.
                path.rLineTo(1f, 0f);
            }
            line.setColor(set.getColor());
            line.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, line);
        }
    }
}
