/*
 * Frame that inflates a statement layout into itself and fills its one text view with a message
 * built from six string resources.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talsaro.sporti.R;

public class SubPayStatementLayout extends FrameLayout {
    public SubPayStatementLayout(Context context) {
        this(context, null);
    }

    public SubPayStatementLayout(Context context, AttributeSet attrs) {
        // Every constructor leads to the three-argument one, so the content is inflated once
        // whichever constructor is used.
        this(context, attrs, 0);
    }

    public SubPayStatementLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindContent(context);
    }

    private void bindContent(Context context) {
        // Inflating with a root and no attach flag attaches the layout to this frame and returns
        // this frame, so the lookup searches the inflated children.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_health_sub_pay_statement, this);
        TextView contentTv = (TextView) contentView.findViewById(R.id.sub_pay_statement_content_tv);
        // The pieces are joined as written: a line break after the first string, a space after the
        // second and after the fourth, and no separator elsewhere.
        contentTv.setText(context.getString(R.string.string_1293) + "\n"
                    + context.getString(R.string.string_1294) + " "
                    + context.getString(R.string.string_1301) + context.getString(R.string.string_1295) + " "+ context.getString(R.string.string_1304) + context.getString(R.string.string_1302)
        );
    }
}
