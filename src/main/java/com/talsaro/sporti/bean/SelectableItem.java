/*
 * A list entry with a type reported by a(), text fields, a span size, and loading, visibility and
 * expanded flags.
 */
package com.talsaro.sporti.bean;

import com.chad.library.adapter.base.b.a_2;

public class SelectableItem implements a_2 {
    public boolean loading;
    public boolean visible = true;
    public int type;
    public int spanSize;
    public String title;
    public String subtitle;
    public String hint;

    public boolean expanded = false;

    /**
     * This form leaves spanSize at 0.
     */
    public SelectableItem(int type) {
        this.type = type;
    }

    public SelectableItem(int spanSize, int type) {
        this.spanSize = spanSize;
        this.type = type;
    }

    @Override
    public int a() {
        return type;
    }
}
