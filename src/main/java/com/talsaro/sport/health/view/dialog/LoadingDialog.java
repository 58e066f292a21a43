/*
 * A loading dialog that shows a message and closes itself after a timeout. Each show() counts the
 * call and, while autoDismiss is on, posts timeoutTask on a lazily created Handler. dismissDialog
 * cancels that task and drops the stored listeners. Container dismiss events are forwarded to each
 * listener at most once before the dialog closes.
 */
package com.talsaro.sport.health.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaro.sport.R;

public class LoadingDialog extends AlertDialog implements DialogContainer.DismissListener {
	private TextView tipTextView = null;
	private String message = "";
	private boolean autoDismiss = true;
	
	private DialogContainer.OutsideClickListener callback = null;
	private DialogContainer.DismissListener dismissListener = null;
	private DialogContainer.DismissListener extraDismissListener = null;
	
	private Handler handler = null;
	/**
	 * Even if dismissing throws, the finally block still reports the current showCount to
	 * timeoutListener, then clears it so it fires only once.
	 */
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			try {
				dismissDialog();
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				if (null != timeoutListener) {
					timeoutListener.onTimeout(showCount);
					timeoutListener = null;
				}
			}
		}};		
	
	private TimeoutListener timeoutListener = null;

	//show的次数
	private int showCount = 0;
	//自动dismiss时间
	private int timeoutMillis = 30*1000;
	
	public LoadingDialog(Context context) {
		super(context, R.style.dialog);
	}
	
	public LoadingDialog(Context context, String message, DialogContainer.OutsideClickListener click, DialogContainer.DismissListener dismissListener){
		super(context, R.style.dialog);
		if(!TextUtils.isEmpty(message)){
			this.message = message;
		}
		this.callback = click;
		this.dismissListener = dismissListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The text view is filled only here, so setMessage has an effect only before the dialog is
		// first created.
		if(TextUtils.isEmpty(message)){
			message = getContext().getString(R.string.string_264);
		}
		View v = LayoutInflater.from(getContext()).inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout)v.findViewById(R.id.dialog_view);

		//点击外部不取消
		setCanceledOnTouchOutside(false);

		tipTextView = (TextView)v.findViewById(R.id.tipTextView);// 窗口的文字说明
		tipTextView.setText(message);
		setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void show() {		
		// Counted before super.show, so a failed show still raises the count reported on timeout.
		showCount++;
		
		//忽略show时的异常
		try {
			super.show();
		} catch (Throwable t) {	
			t.toString();
		}

		//自动超时dismiss的开关
		if(autoDismiss){
			if (null == handler) {
				handler = new Handler();
			}
			// Each show posts another timeout of timeoutMillis, which defaults to 30 000 ms;
			// removeCallbacks in releaseResources cancels every pending post of this task.
			handler.postDelayed(timeoutTask, timeoutMillis);
		}
	}
	
	//设置message
	public void setMessage(String message){
		this.message = message;
	}
	
	//关闭loading, 不显示
	public void dismissDialog(){
		// Resources are released before dismiss, so a pending timeout cannot fire after the dialog
		// has been closed here.
		try {
			releaseResources();
			dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		callback = null;
	}
	
	//释放资源
	private void releaseResources(){
		if(handler != null){
			handler.removeCallbacks(timeoutTask);
			handler = null;
		}
		
		if(dismissListener != null){
			dismissListener = null;
		}
		
		if(extraDismissListener != null){
			extraDismissListener = null;
		}
	}

	/**
	 * Each listener is called, then cleared, so a repeated event cannot notify it twice;
	 * dismissDialog then closes the dialog.
	 */
	@Override
	public void onDismiss(DialogContainer container) {
		if(dismissListener != null){
			dismissListener.onDismiss(container);
			dismissListener = null;
		}

		if(extraDismissListener != null){
			extraDismissListener.onDismiss(container);
			extraDismissListener = null;
		}
		
		dismissDialog();
	}

	public void setDismissCallback(DialogContainer.DismissListener listener){
		extraDismissListener = listener;
		dismissDialog();
	}
}
