/*
 * List row with an id, an icon resource, a label and a tag. Its item type stays 0 unless code in
 * the same package sets itemType.
 */
package com.talsaro.sporti.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class TypedItem implements MultiItemEntity {
    public int id;
    public int iconRes;
    public String label;
    public String tag;
    int itemType = 0;

    public TypedItem(int id, int iconRes, String label) {
        this.id = id;
        this.iconRes = iconRes;
        this.label = label;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
