/*
 * Single callback that YDMapView.shotMap takes and that receives a Bitmap.
 */
package com.talsaro.sport.health.base.map;

import android.graphics.Bitmap;

public interface OnShotMapListener {

    void onShotMapFinished(Bitmap bitmap);
}
