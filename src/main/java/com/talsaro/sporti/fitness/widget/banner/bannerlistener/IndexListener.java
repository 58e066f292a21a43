/*
 * A deprecated listener with the same index-change signature as IndexCallback.
 */
package com.talsaro.sporti.fitness.widget.banner.bannerlistener;

@Deprecated
public interface IndexListener {
    void onIndexChanged(int index);
}
