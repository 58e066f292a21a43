/*
 * A RecyclerView adapter that lists ProductInfo entries with a single-choice marker. Each row
 * takes its title and subtitle text from the entry's SkuDetails. The row whose position equals
 * selectedPosition shows the selected icon, and every other row shows the normal one. A click
 * records that row's position, rebinds all rows and hands the entry to the OnSkuSelectedListener.
 * setItems and setSelectedPosition also rebind every row.
 */
package com.talsaro.sporti.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.model.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsAdapter extends RecyclerView.Adapter {
    private List<ProductInfo> items = new ArrayList<>();
    private Context context;
    private OnSkuSelectedListener listener;
    /**
     * -1 matches no row position, so until a selection is made every row shows the normal icon.
     */
    private int selectedPosition = -1;

    public SkuDetailsAdapter(Context c) {
        this.context = c;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_vip, viewGroup, false);
        return new SkuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Positions past the current list are ignored rather than read.
        if (i >= items.size()) {
            return;
        }
        if (viewHolder instanceof SkuViewHolder) {
            SkuViewHolder skuViewHolder = (SkuViewHolder) viewHolder;
            skuViewHolder.bind(items.get(i),i);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SkuViewHolder extends RecyclerView.ViewHolder {
        private View itemView;

        private TextView titleView;
        private TextView subtitleView;
        private ImageView iconView;

        public SkuViewHolder(View view) {
            super(view);
            itemView = view;
            titleView = (TextView) view.findViewById(R.id.item_title);
            subtitleView = (TextView) view.findViewById(R.id.item_subtitle);
            iconView = (ImageView) view.findViewById(R.id.icon_cnb_selected);
        }

        public void bind(final ProductInfo item, final int position) {
            SkuDetails productDetails = item.productDetails;
            titleView.setText(productDetails.f());
            String subTitle = productDetails.c();
            subtitleView.setText(subTitle);
            if (position == selectedPosition) {
                iconView.setImageResource(R.mipmap.icon_cnb_selected);
            } else {
                iconView.setImageResource(R.mipmap.icon_cnb_normal);
            }
            // The handler uses the position captured when this row was bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // With no listener set, a click changes neither the selection nor the icons.
                    if (listener != null) {
                        selectedPosition = position;
                        // Rebinding all rows is what clears the selected icon from the row chosen
                        // before.
                        notifyDataSetChanged();
                        listener.onSelected(item);
                    }
                }
            });
        }
    }

    public void setItems(List<ProductInfo> items) {
        // The caller's list is stored by reference, not copied. selectedPosition is left
        // unchanged, so an earlier selection index now applies to the new list.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OnSkuSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public interface OnSkuSelectedListener {
        void onSelected(ProductInfo info);


    }
}
