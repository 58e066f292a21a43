/*
 * Declares a callback that receives an int index when it changes.
 */
package com.talsaro.sporti.fitness.widget.banner.bannerlistener;

public interface IndexCallback {
    void onIndexChanged(int index);
}
