/*
 * Builds one randomly sized, placed and moving item for a falling animation from a source bitmap.
 * create picks a width by screen width class, derives the height from the bitmap's aspect ratio,
 * starts the item above the top edge and scales the bitmap to that size. The fields are public so
 * animation code can update them directly.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.talsaro.sport.health.util.DisplayUtils;

public class FallingItem {

    public Bitmap bitmap;

    public float posX, posY;

    public float speed, angle;

    public float angularSpeed;

    public int width, height;


    public static SparseArray<Bitmap> bitmapCache = new SparseArray<>();
    public static FallingItem create(Context context,Bitmap bitmap, float boundWidth) {

        bitmapCache.clear();

        FallingItem item = new FallingItem();

        if (DisplayUtils.getDisplayMetrics(context).widthPixels >= 1080) {
            // At 1080 px wide or more, width is 5..44; for example, a 100x200 bitmap (ratio 2)
            // with width 10 gives a height of 10*2+30 = 50.
            item.width = (int) ((float) Math.random() * 40f + 5f);
            float ratio = bitmap.getHeight() / (float) bitmap.getWidth();
            item.height = (int) (ratio * item.width + 30);
        } else {
            item.width = (int) ((float) Math.random() * 25f + 5f);
            float ratio = bitmap.getHeight() / (float) bitmap.getWidth();
            item.height = (int) (ratio * item.width + 20);
        }

        // Keeps the item inside the bound horizontally, with x in [0, boundWidth - width).
        item.posX = (float) Math.random() * (boundWidth - item.width);
        // Starts one to two heights above the top; for example, a height of 50 gives y in (-100,
        // -50], so items enter staggered.
        item.posY = 0f - (item.height + (float) Math.random() * item.height);

        // Speed is 50..200, angle is -90..90 and angular speed is -45..45.
        item.speed = (float) Math.random() * 150f + 50f;
        item.angle = (float) Math.random() * 180f - 90f;

        item.angularSpeed = (float) Math.random() * 90f - 45f;

        item.bitmap = bitmapCache.get(item.width);
        if (item.bitmap == null){
           item.bitmap = Bitmap.createScaledBitmap(bitmap, item.width, item.height, true);
           bitmapCache.put(item.width,item.bitmap);
        }

        return item;
    }
}
