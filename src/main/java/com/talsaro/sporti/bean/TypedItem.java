package com.talsaro.sporti.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * itemType is package-private and the constructor never sets it, so it stays 0 unless same-package
 * code changes it.
 */
public class TypedItem implements MultiItemEntity {
    public int id;
    public int size;
    public String label;
    public String tag;
    int itemType = 0;

    public TypedItem(int id, int size, String label) {
        this.id = id;
        this.size = size;
        this.label = label;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
