/*
 * Builds, configures and shows a dialog from one shared base layout. showCommonDialog fills in
 * default button labels and a screen-based width, inflates the base layout and sizes the window.
 * It then puts either a custom layout or the plain message into the content area, wires the button
 * bar and title bar, and shows the dialog. The static keepOpen flag is reset on every call and
 * read when the confirm button is clicked. The public show/hide helpers always toggle a bar
 * together with its separator view.
 */
package com.talsaro.sport.health.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaro.sport.R;

public class CommonDialogs {
	/**
	 * Static, so one flag serves every dialog built here. It is reset to false by each
	 * showCommonDialog call and read inside the confirm click listener at click time, so a confirm
	 * callback can set it to true to stop that click from dismissing the dialog.
	 */
	public static volatile boolean keepOpen = false;

	/**
	 * Called by setupContentView after the custom layout is inflated and before it is attached;
	 * the returned view replaces the inflated one and must be a ViewGroup, because the result is
	 * cast to one.
	 */
	public interface CustomViewProvider {
		/**
		 * 修改 {@code layout}
		 * 
		 * @param dialog
		 * @param layout
		 *            原来的layout
		 * @return 经过修改的 {@code layout}
		 */
		View setDataByView(Dialog dialog, View layout);
	}

	/**
	 * 显示应用内提示框
	 * 
	 * @param dialogWidth<br>
	 *            自定义宽度，传 0 是全屏宽度 .默认 4/5
	 * @param canceledOnTouchOutside
	 * @param cancelable
	 *            同时决定是否显示【取消】按钮
	 * @param isShowTitle
	 *            是否需要标题
	 * @param isShowBtn
	 *            显示右下角按钮
	 * @param isShowTitleClose
	 *            显示title 关闭按钮
	 * @param customLayout
	 *            自定义布局layout
	 * @param titleName
	 *            title
	 * @param message
	 * @param yesBtnName
	 *            为空时使用默认文字
	 * @param noBtnName
	 *            为空时使用默认文字
	 * @param yesBtnColor
	 *            确定按钮字的颜色
	 * @param noBtnColor
	 *            取消按钮字的颜色
	 * @param yesCallBack
	 *            【确定】及title 关闭按钮的回调，null不监听
	 * @param noCallBack
	 *            【取消】 回调，null不监听
	 * @param viewProvider
	 *            自定义修改布局 {@code layout},需要自己写布局加入，或是使用原布局通过重新覆盖数据的视图来达到目的，不需要则传null
	 * @return 返回dialog 对象
	 */
	@SuppressWarnings("deprecation")
	public static Dialog showCommonDialog(Context context, int dialogWidth,
			boolean canceledOnTouchOutside, boolean cancelable,
			boolean isShowTitle, boolean isShowBtn, boolean isShowTitleClose,
			int customLayout, String titleName, String message, String yesBtnName,
			String noBtnName, int yesBtnColor, int noBtnColor,
			final ButtonCallback yesCallBack,
			final ButtonCallback noCallBack,
			CustomViewProvider viewProvider) {
		// Without this reset, a true value left over from an earlier dialog would stop this
		// dialog's confirm button from closing it.
		keepOpen = false;
		// A non-positive width becomes the screen width, which configureWindow still scales to
		// 4/5, e.g. 1080 px becomes 864 px.
		if(dialogWidth<=0){
			dialogWidth =context.getResources().getDisplayMetrics().widthPixels;
		}
		if(TextUtils.isEmpty(yesBtnName)){
			yesBtnName = context.getString(R.string.string_831);
		}
		if(TextUtils.isEmpty(noBtnName)){
			noBtnName = context.getString(R.string.string_647);
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.public_dialog_base_layout, null);
		final Dialog dialog = new Dialog(context, R.style.custor_dialog);
		dialog.setContentView(view);
		configureWindow(dialog, dialogWidth, canceledOnTouchOutside,
				cancelable);
		// Any value of -1 or below selects the plain message view; otherwise message is not used
		// and the custom layout fills the content area.
		if (customLayout > -1) {
			setupContentView(dialog, context, view, customLayout,
					viewProvider);
		} else {
			setMessageText(view,message);
		}
		// cancelable is passed on as the flag that shows the cancel button, so a non-cancelable
		// dialog has only the confirm button.
		setupButtonBar(dialog, view, isShowBtn, cancelable,
				yesBtnName, noBtnName, yesBtnColor, noBtnColor, yesCallBack,
				noCallBack);
		// The title close icon shares yesCallBack with the confirm button.
		setupTitleBar(dialog, view, titleName, isShowTitle, isShowTitleClose, yesCallBack);
		dialog.show();
		return dialog;
	}

	 /**
	  * The close icon only runs the callback and never dismisses the dialog itself; an empty name
	  * keeps whatever title text the layout defines.
	  */
	 private static void setupTitleBar(final Dialog dialog,
	 final View view, String name,
	 boolean isShowTitle, boolean isShowTitleClose,
	 final ButtonCallback callback) {
	 RelativeLayout titleBar = (RelativeLayout)
	 view.findViewById(R.id.dialog_title_bar);
	 View titleBarSplit = view.findViewById(R.id.dialog_title_bar_split);
	 if (isShowTitle) {
	 showTitleBar(titleBar, titleBarSplit);
	 TextView title = (TextView) view
	 .findViewById(R.id.dialog_title);
	 if (!TextUtils.isEmpty(name)) {
	 title.setText(name);
	 }
	 ImageView titleClose = (ImageView) view
	 .findViewById(R.id.title_close);
	 if (isShowTitleClose) {
	 titleClose.setVisibility(View.VISIBLE);
	 titleClose.setOnClickListener(new View.OnClickListener() {
	 @Override
	 public void onClick(View v) {
	 if (null != callback) {
	 callback.onCallBack(dialog, view);
	 }
	 }
	 });
	 }else{
	 titleClose.setVisibility(View.GONE);
	 }
	 } else {
	 hideTitleBar(titleBar, titleBarSplit);
	 }

	 }

	/**
	 * The custom root takes the layout params of its first child, so the custom layout needs at
	 * least one child. Everything already in the content area is removed before the final view is
	 * added.
	 */
	private static void setupContentView(Dialog dialog, Context context,
			View view, int customLayout, CustomViewProvider viewProvider) {
		LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.dialog_content_bar);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup customView = (ViewGroup) inflater.inflate(customLayout,
				null);
		customView.setLayoutParams(customView.getChildAt(0)
				.getLayoutParams());
		
		//自定义处理
		if (viewProvider != null) {
			ViewGroup data = (ViewGroup) viewProvider.setDataByView(dialog, customView);
			customView = data;
		}
		linearLayout.removeAllViews();
		linearLayout.addView(customView);

	}

	private static void setMessageText(View view,String message) {
		TextView messageArea = (TextView) view
				.findViewById(R.id.dialog_message);
		messageArea.setText(message);
	}

	/**
	 * The cancel button always dismisses after its callback. The confirm button dismisses only if
	 * keepOpen is still false after its callback. A color is applied only when it is above -1;
	 * otherwise the layout's text color stays.
	 */
	private static void setupButtonBar(final Dialog dialog, final View view,
			boolean isShowBtn, boolean isShowNoBtn, String yesBtn,
			String noBtn, int yesColor, int noColor,
			final ButtonCallback yesCallBack,
			final ButtonCallback noCallBack) {
		LinearLayout buttonBar = (LinearLayout) view
				.findViewById(R.id.dialog_btn_bar);
		View buttonsSplit = view.findViewById(R.id.dialog_btn_bar_split);
		if (isShowBtn) {
			showButtonBar(buttonBar, buttonsSplit);
			TextView yesBtnArea = (TextView) view.findViewById(R.id.yes);
			yesBtnArea.setText(yesBtn);
			if (yesColor > -1) {
				yesBtnArea.setTextColor(yesColor);
			}

			TextView noBtnArea = (TextView) view.findViewById(R.id.no);
			if (isShowNoBtn) {
				noBtnArea.setVisibility(View.VISIBLE);
				noBtnArea.setText(noBtn);
				if (noColor > -1) {
					noBtnArea.setTextColor(noColor);
				}
				noBtnArea.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (noCallBack != null) {
							noCallBack.onCallBack(dialog, view);
						}
						dismissSafely(dialog);
					}
				});
			} else {
				noBtnArea.setVisibility(View.GONE);
			}

			yesBtnArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (yesCallBack != null) {
						yesCallBack.onCallBack(dialog, view);
					}
					// Checked after the callback runs, so a value the callback sets during this
					// click takes effect.
					if (!keepOpen) {
						dismissSafely(dialog);
					}
				}
			});

		} else {
			hideButtonBar(buttonBar, buttonsSplit);
		}

	}

	/**
	 * The integer division runs before the multiply, so the width is truncated first: 1001 / 5 =
	 * 200, times 4 gives 800.
	 */
	private static void configureWindow(final Dialog dialog, int width,
			boolean canceledOnTouchOutside, boolean cancelable) {
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		params.width = width / 5 * 4;
		window.setAttributes(params);
		window.setWindowAnimations(R.style.dialogStyleAnimation); // 添加动画
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.setCancelable(cancelable);
	}

	/**
	 * A null dialog, or one that is no longer showing, is ignored, so repeated clicks or calls do
	 * nothing.
	 */
	public static void dismissSafely(final Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	 /**
	  * The title bar and its separator line are always hidden or shown together.
	  */
	 public static void hideTitleBar(View titleBar, View titleBarSplit) {
	 titleBar.setVisibility(View.GONE);
	 titleBarSplit.setVisibility(View.GONE);
	 }
	
	 public static void showTitleBar(View titleBar, View titleBarSplit) {
	 titleBar.setVisibility(View.VISIBLE);
	 titleBarSplit.setVisibility(View.VISIBLE);
	 }

	public static void hideButtonBar(View buttonBar, View buttonBarSplit) {
		buttonBar.setVisibility(View.GONE);
		buttonBarSplit.setVisibility(View.GONE);
	}

	public static void showButtonBar(View buttonBar, View buttonBarSplit) {
		buttonBar.setVisibility(View.VISIBLE);
		buttonBarSplit.setVisibility(View.VISIBLE);
	}
}
