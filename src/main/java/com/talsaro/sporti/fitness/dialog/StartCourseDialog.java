/*
 * Full-screen countdown dialog kept as one static instance. setRemainingSeconds sets the starting
 * count, show displays it and starts a repeating Timer2, and each fire lowers the count until it
 * reaches zero and calls the finish listener. pause cancels the timer and resume continues the
 * count with a new one. dismiss cancels the timer and clears the static instance, so the next
 * getInstance builds a new dialog.
 */
package com.talsaro.sporti.fitness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.talsaro.sport.common.timer.Timer2;
import com.talsaro.sporti.R;

public class StartCourseDialog extends Dialog {
   boolean cancelled = false;
   private TextView countdownView;
   private DialogCountDown timer;
   private StartCourseDialog.OnBackPressedListener backPressedListener;
   private StartCourseDialog.OnFinishListener finishListener;
   private static StartCourseDialog instance = null;
   private long remainingSeconds;

   public void setOnBackPressedListener(StartCourseDialog.OnBackPressedListener listener) {
      this.backPressedListener = listener;
   }

   public void setOnFinishListener(StartCourseDialog.OnFinishListener listener) {
      this.finishListener = listener;
   }

   private StartCourseDialog(Context context) {
      super(context, R.style.DialogFullScreen);
      this.setContentView(R.layout.dialog_start_course);
      this.setCanceledOnTouchOutside(false);
      this.countdownView = (TextView)this.findViewById(R.id.tv_diminishing);
      this.timer = this.new DialogCountDown(1000, true);
   }

   public void setRemainingSeconds(int seconds) {
      this.remainingSeconds = seconds;
   }

   public static StartCourseDialog getInstance(Context context) {
      if (instance == null) {
         instance = new StartCourseDialog(context);
      }

      return instance;
   }

   @Override
   public void dismiss() {
      try {
         this.timer.cancel();
         instance = null;
         super.dismiss();
      } catch (Throwable e) {
         e.printStackTrace();
         return;
      }

   }

   /**
    * The finish listener must be set before show, because the timer calls it without a null check
    * when the count reaches zero.
    */
   @Override
   public void show() {
      this.countdownView.setText("" + this.remainingSeconds);
      this.timer.start();
      super.show();
   }

   /**
    * Requires setOnBackPressedListener beforehand. The listener runs before the dialog's default
    * back handling.
    */
   @Override
   public void onBackPressed() {
      this.backPressedListener.onBack();
      super.onBackPressed();
   }

   public void pause() {
      this.timer.cancel();
      this.cancelled = true;
   }

   /**
    * Does nothing unless pause ran first. A new timer is created because the cancelled one is not
    * restarted, and counting continues from the current remainingSeconds.
    */
   public void resume() {
      if (this.cancelled) {
         this.timer = this.new DialogCountDown(1000, true);
         this.timer.start();
         this.cancelled = false;
      }
   }

   public interface OnBackPressedListener {
      void onBack();
   }

   public interface OnFinishListener {
      void onFinish();
   }

   class DialogCountDown extends Timer2 {
      private DialogCountDown(long interval, boolean repeat) {
         super(interval, repeat);
      }

      @Override
      protected void onFire() {
         StartCourseDialog.this.remainingSeconds--;
         if (StartCourseDialog.this.remainingSeconds > 0L) {
            StartCourseDialog.this.countdownView.setText("" + StartCourseDialog.this.remainingSeconds);
         } else {
            StartCourseDialog.this.timer.cancel();
            StartCourseDialog.this.finishListener.onFinish();
         }
      }
   }
}
