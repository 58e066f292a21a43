// Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity (com.chad.library): a list item
// that names its row type.
package com.chad.library.adapter.base.entity;

/**
 * An item that names its row type.
 */
public interface MultiItemEntity {
    int getItemType();
}
