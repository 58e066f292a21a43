/*
 * Wraps a Bitmap with a reference count that starts at 1 and that retain() increments. When a
 * Releaser is registered, release() decrements the count and notifies it. For kCommon bitmaps with
 * no releaser, release() recycles the bitmap once the count reaches zero.
 */
package com.talsaro.sport.common.bitmap;

import android.graphics.Bitmap;

public class BitmapRef {

    public enum BitmapSource{
        kRes,
        kCommon
    }
    Bitmap bitmap;
    Integer resourceId;
    BitmapSource source;
    int refCount = 1;

    private Releaser releaser;


    BitmapRef(BitmapSource _source,Bitmap _bitmap,int _id){
        source = _source;
        bitmap = _bitmap;
        resourceId = _id;
    }

    public BitmapRef(Bitmap _bitmap){
        source = BitmapSource.kCommon;
        bitmap = _bitmap;
    }


    public Bitmap getBitmap(){
        return bitmap;
    }

    public BitmapRef retain(){
        refCount ++;
        return this;
    }

    public void release(){
        if(releaser != null){
            refCount--;
            releaser.onReleased(this);
            return;
        }

        // Without a releaser, a kRes ref is left untouched. Example: count 1, retain gives 2,
        // release gives 1, and a second release reaches 0, recycles the bitmap, and getBitmap()
        // then returns null.
        if(source == BitmapSource.kCommon){
            refCount --;
            if(refCount == 0){
                if(bitmap != null){
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        }

    }


    interface Releaser{
        void onReleased(BitmapRef ref);
    }

    void  setReleaser(Releaser releaser1){
        this.releaser = releaser1;
    }

}
