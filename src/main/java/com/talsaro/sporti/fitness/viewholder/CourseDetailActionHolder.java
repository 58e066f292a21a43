/*
 * Self-inflating row that shows one course action: its large picture, a 1-based index and its
 * title. It reports clicks by position to an OnActionClickListener.
 */
package com.talsaro.sporti.fitness.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sporti.R;
import com.talsaro.sporti.fitness.model.CourseAction;

public class CourseDetailActionHolder extends FrameLayout {
   private SimpleDraweeView imageView;
   private TextView indexView;
   private TextView nameView;
   private Context context;

   public CourseDetailActionHolder(Context context) {
      super(context);
      this.context = context;
      View view = LayoutInflater.from(context).inflate(R.layout.item_fitness_course_action, this);
      this.bindViews(view);
   }

   private void bindViews(View view) {
      this.imageView = (SimpleDraweeView)view.findViewById(R.id.course_detail_action_img_sdv);
      this.indexView = (TextView)view.findViewById(R.id.course_detail_action_index_tv);
      this.nameView = (TextView)view.findViewById(R.id.course_detail_action_name_tv);
   }

   /**
    * A null action changes nothing and sets no click listener. An empty picture URL or title
    * leaves whatever the views already showed.
    */
   public void bind(final CourseAction action, final int position, final CourseDetailActionHolder.OnActionClickListener listener) {
      if (action != null) {
         if (!TextUtils.isEmpty(action.picUrlBig)) {
            this.imageView.setImageURI(action.picUrlBig);
         }

         // The index is shown 1-based, so position 0 is formatted into string_1377 as "1".
         this.indexView.setText(String.format(this.context.getString(R.string.string_1377), String.valueOf(position + 1)));
         if (!TextUtils.isEmpty(action.title)) {
            this.nameView.setText(action.title);
         }

         this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
               // The listener is called without a null check, so a non-null listener must be
               // passed if the row can be clicked.
               listener.onActionClick(position);
            }
         });
      }
   }

   public interface OnActionClickListener {
      void onActionClick(int position);
   }
}
