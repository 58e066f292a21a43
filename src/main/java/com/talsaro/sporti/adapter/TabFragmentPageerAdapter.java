/*
 * Pager adapter that reports each page's title from a list of strings, indexed by the page
 * position.
 */
package com.talsaro.sporti.adapter;

import java.util.ArrayList;

public class TabFragmentPageerAdapter extends BaseFragmentPageerAdapter {
    private ArrayList<String> titles;
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    protected TabFragmentPageerAdapter() {
        super(null, null);
    }
}
