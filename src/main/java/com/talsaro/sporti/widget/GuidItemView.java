/*
 * One page of a guide pager. The constructor inflates guid_page_item into this RelativeLayout and
 * keeps its image, title and content views, which setContent then fills from resource ids.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaro.sporti.R;

public class GuidItemView extends RelativeLayout {
    private TextView titleView;
    private TextView contentView;
    private ImageView imageView;
    private LayoutInflater inflater;
    private Context context;

    public GuidItemView(Context context) {
        this(context,null);
    }

    public GuidItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GuidItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context   = context;
        inflater     = LayoutInflater.from(context);
        initViews();
    }

    private void initViews(){
        // Passing this as the root attaches the inflated views directly, so the findViewById calls
        // below can find them.
        inflater.inflate(R.layout.guid_page_item,this);
        imageView  = (ImageView) findViewById(R.id.guid_item_img);
        titleView  = (TextView) findViewById(R.id.guid_item_title);
        contentView    = (TextView) findViewById(R.id.guid_item_content);
    }

    /**
     * All three arguments are resource ids: one drawable and two string resources, resolved
     * through the constructor's context.
     */
    public void setContent(int  resourceImg,int title, int contentStr){
        imageView.setImageResource(resourceImg);
        titleView.setText(context.getString(title));
        contentView.setText(context.getString( contentStr));
    }
}
