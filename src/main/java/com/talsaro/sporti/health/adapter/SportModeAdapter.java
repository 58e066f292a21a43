package com.talsaro.sporti.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsaro.sporti.R;
import com.talsaro.sporti.health.model.TextFlag;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter for a list-style view that shows each TextFlag entry's name. The text is
 * color_FF4148 when the entry's selected flag is set and color_333333 otherwise. setItems replaces
 * the list and refreshes the view. getView reuses an existing row view when one is given.
 */
public class SportModeAdapter extends BaseAdapter {
    private final Context context;
    private List<TextFlag> items = new ArrayList<>();

    public SportModeAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument clears the list currently held. If that list came from an earlier setItems
     * call, the caller's own list is emptied too.
     */
    public void setItems(List<TextFlag> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items.clear();
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View convertView = view;
        // A row view is inflated only when none is passed in for reuse, and it is inflated without
        // a parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_sport_mode, null);
        }
        TextFlag item = items.get(i);
        TextView textView = convertView.findViewById(R.id.item_name);
        textView.setText(item.name);
        // Both branches set a color, because a reused row view keeps the color from its previous
        // item.
        if (item.selected) {
            textView.setTextColor(context.getResources().getColor(R.color.color_FF4148));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.color_333333));
        }

        return convertView;
    }
}
