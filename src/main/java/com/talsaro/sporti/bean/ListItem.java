/*
 * Pairs a StatusLabel with a span size and a view type that a() reports.
 */
package com.talsaro.sporti.bean;

import com.chad.library.adapter.base.b.a_2;

public class ListItem implements a_2 {
    public int spanSize = 1000;
    public StatusLabel info;

    public int type;

    public ListItem(int type, StatusLabel info) {
       // The two-argument form uses a span size of 1000, the same as the field default.
       this(type, info, 1000);
    }

    public ListItem(int type, StatusLabel info, int spanSize) {
        this.type = type;
        this.info = info;
        this.spanSize = spanSize;
    }

    @Override
    public int a() {
        return type;
    }
}
