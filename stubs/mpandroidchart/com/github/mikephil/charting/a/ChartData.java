// Stand-in for MPAndroidChart's ChartData base: the x labels, the series and their
// overall value range, and the limit lines. Obfuscated member names as the callers use them.
package com.github.mikephil.charting.a;

import com.github.mikephil.charting.utils.e;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<D extends DataSet<?>> {
    protected final ArrayList<String> xVals;
    protected final ArrayList<D> dataSets;
    protected final List<e> limitLines = new ArrayList<>();

    /**
     * Any sizes are taken here, whereas MPAndroidChart's ChartData throws IllegalArgumentException
     * when a series has more entries than there are x labels.
     */
    protected ChartData(ArrayList<String> xVals, ArrayList<D> dataSets) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<D>() : dataSets;
    }

    public ArrayList<String> getXVals() {
        return xVals;
    }

    public int getXValCount() {
        return xVals.size();
    }

    /** getDataSets */
    public ArrayList<D> j() {
        return dataSets;
    }

    /** getDataSetByIndex */
    public D a(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    /** getDataSetCount */
    public int c() {
        return dataSets.size();
    }

    /** getYValCount: entries over all series */
    public int h() {
        int count = 0;
        for (D set : dataSets) {
            count += set.h().size();
        }
        return count;
    }

    /** getYMin */
    public float d() {
        float min = Float.MAX_VALUE;
        for (D set : dataSets) {
            if (!set.h().isEmpty()) {
                min = Math.min(min, set.j());
            }
        }
        return min == Float.MAX_VALUE ? 0 : min;
    }

    /** getYMax */
    public float e() {
        float max = -Float.MAX_VALUE;
        for (D set : dataSets) {
            if (!set.h().isEmpty()) {
                max = Math.max(max, set.k());
            }
        }
        return max == -Float.MAX_VALUE ? 0 : max;
    }

    public List<e> getLimitLines() {
        return limitLines;
    }
}
