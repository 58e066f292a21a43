/*
 * Represents one row of a multi-type list: getItemType returns the public itemType field, which
 * selects the row kind; other fields hold the row's display data.
 */
package com.talsaro.sport.sport.run.outer;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class GuideItem implements MultiItemEntity {
    public int itemType;
    public String content;
    public String icon;
    @Override
    public int getItemType() {
        return itemType;
    }
    public boolean showRedPoint;
    public String title;
    public int switchState;
    public String prefKey;
}
