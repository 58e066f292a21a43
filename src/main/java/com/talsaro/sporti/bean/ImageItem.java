/*
 * Holds one image entry with a bitmap or resource id, text, a contact id and a selection flag. It
 * reports its constructor type through a().
 */
package com.talsaro.sporti.bean;

import android.graphics.Bitmap;

import com.chad.library.adapter.base.b.a_2;

import java.io.Serializable;

public class ImageItem implements a_2, Serializable {
    public String title;
    public String subtitle;

    public int type;
    public Bitmap image;
    public int resId;
    public int contactId;
    public boolean selected = false;

    public ImageItem(int type) {
        this.type = type;
    }

    @Override
    public int a() {
        return type;
    }
}
