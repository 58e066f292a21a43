// Part of the MPAndroidChart stand-in: maps chart values (x index, y value) to pixels of the
// chart's content area.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.a.c;

import java.util.List;

public class Transformer {
    /**
     * A single matrix with no zoom or pan, unlike MPAndroidChart's Transformer, which also applies
     * the chart's touch and offset matrices.
     */
    private final Matrix matrix = new Matrix();

    /** x from xMin..xMin+deltaX and y from yMin..yMin+deltaY fill the content rect, y upwards. */
    public void prepare(RectF content, float xMin, float deltaX, float yMin, float deltaY) {
        float sx = deltaX == 0 ? 1 : content.width() / deltaX;
        float sy = deltaY == 0 ? 1 : content.height() / deltaY;
        matrix.reset();
        matrix.postTranslate(-xMin, -yMin);
        matrix.postScale(sx, -sy);
        matrix.postTranslate(content.left, content.bottom);
    }

    /** pointValuesToPixel, in place */
    public void a(float[] pts) {
        matrix.mapPoints(pts);
    }

    /** pathValueToPixel */
    public void a(Path path) {
        path.transform(matrix);
    }

    /** generateTransformedValues: x,y pixel pairs of the entries, values scaled by phaseY */
    public float[] a(List<? extends c> entries, float phaseY) {
        float[] pts = new float[entries.size() * 2];
        for (int i = 0; i < entries.size(); i++) {
            pts[i * 2] = entries.get(i).f();
            pts[i * 2 + 1] = entries.get(i).a() * phaseY;
        }
        a(pts);
        return pts;
    }
}
