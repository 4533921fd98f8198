/*
 * Shows a toast-like popup below an anchor view and hides it after four seconds. The constructor
 * builds the popup once, show() displays it and posts the timed dismiss on the anchor's queue, and
 * dismiss() can also be called earlier.
 */
package cn.com.evrevia.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.com.evrevia.R;

/**
 * xy自定义的弹出窗,界面无法交互,会自动消失
 * 
 */
public class ToastPopup {
	private Context context;

	private PopupWindow popupWindow;// 弹出窗
	private View toastView;// 自定义的弹出窗
	private View anchorView; // 锚定视图,用以定位位置

	public ToastPopup(Context context, View anchorView) {
		this.context = context;
		this.anchorView = anchorView;
		initPopup();
	}

	/*
	 * 初始化弹出菜单
	 */
	private void initPopup() {
		toastView = View.inflate(context, R.layout.toast_pop_window_bg, null);
		popupWindow = new PopupWindow(toastView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Not focusable, so keys and focus stay with the window underneath.
		popupWindow.setFocusable(false);

		popupWindow.setAnimationStyle(R.style.Popup1Animation);
	}

	/**
	 * 显示弹出框
	 */
	public void show() {
		popupWindow.showAsDropDown(anchorView);
		// 4秒后自动消失
		anchorView.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 4000);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

}
