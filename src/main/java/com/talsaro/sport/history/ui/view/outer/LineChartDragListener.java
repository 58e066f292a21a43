/*
 * Callback that receives a drag position on a line chart as a float percent.
 */
package com.talsaro.sport.history.ui.view.outer;

public interface LineChartDragListener {
    void onProgress(float percent);
}
