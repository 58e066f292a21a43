/*
 * RecyclerView adapter that shows one text row per description entry of a course action, using the
 * entry's title as the row text. Entries arrive through setItems, which replaces the list and
 * redraws every row; the constructor flag only decides whether each inflated row gets the dark
 * background colour.
 */
package com.talsaro.sporti.fitness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sporti.R;
import com.talsaro.sporti.fitness.model.CourseAction;

import java.util.List;

public class ActionDesAdapter extends RecyclerView.Adapter {

    private List<CourseAction.DescInfo> items;
    private Context                     context;

    public ActionDesAdapter(Context context, boolean isVideo) {
        this.context = context;
        this.isVideo = isVideo;
    }

    public ActionDesAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stays false when the one-argument constructor is used, so rows keep the layout's own
     * background.
     */
    private boolean isVideo;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view = LayoutInflater.from(context).inflate(
                 R.layout.item_action_des, parent, false);
        if (isVideo){
            view.setBackgroundColor(context.getResources().getColor(R.color.color_272727));
        }
        return new ActionDesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips binding when setItems has not been called yet or the position lies past the end of
        // the current list.
        if (items == null || items.size() <= position)
            return;
        if (holder instanceof ActionDesViewHolder) {
            ((ActionDesViewHolder) holder).bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<CourseAction.DescInfo> items) {
        // The list is held as given, so later changes made by the caller show only after another
        // notify.
        this.items = items;
        notifyDataSetChanged();
    }

    class ActionDesViewHolder extends RecyclerView.ViewHolder {
        private TextView descView;

        public ActionDesViewHolder(View itemView) {
            super(itemView);
            descView = (TextView) itemView.findViewById(R.id.item_action_des_tv);
        }

        public void bind(CourseAction.DescInfo action) {
            if (!TextUtils.isEmpty(action.title)) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(action.title);
            } else {
                // GONE rather than INVISIBLE, so an entry with an empty title takes no space in
                // the list.
                descView.setVisibility(View.GONE);
            }
        }
    }

}
