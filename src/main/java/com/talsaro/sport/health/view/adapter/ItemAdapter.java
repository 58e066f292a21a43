/*
 * Adapter contract giving a count, per-position views and a drop-down view, plus DataSetObserver
 * registration for data changes.
 */
package com.talsaro.sport.health.view.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface ItemAdapter {
    public int getCount();

    public View getView(int position, View convertView, ViewGroup parent);
    public View getDropDownView(View convertView, ViewGroup parent);

    public void registerObserver(DataSetObserver observer);

    public void unregisterObserver(DataSetObserver observer);
}
