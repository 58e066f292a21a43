/*
 * Holds one row for a multi-type list: getItemType returns type, and the row carries icon data,
 * text and an optional UserStats detail.
 */
package com.talsaro.sporti.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ItemEntry implements MultiItemEntity {

    public int type;
    public String iconUrl;
    public String name;
    public String desc;
    public int iconRes;
    public int width;

    public UserStats detail;

    @Override
    public int getItemType() {
        return type;
    }
}
