/*
 * Multi-type list row whose item type is fixed at construction; the parser that creates it fills
 * title, answer, id and icon.
 */
package com.talsaro.sporti.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class QuestionItem implements MultiItemEntity {
    public String title;
    public String answer;
    public int itemType;
    public int id;
    public String icon;
    public String extra;

    public QuestionItem(int type) {
        this.itemType = type;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
