// Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity under its obfuscated name
// (com.chad.library.adapter.base.b.a): a() gives the row type.
package com.chad.library.adapter.base.b;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The row type is whatever a() returns.
 */
public interface a_2 extends MultiItemEntity {
    int a();

    @Override
    default int getItemType() {
        return a();
    }
}
