package cn.com.evrevia.toast;

import android.content.Context;

import cn.com.evrevia.util.ToastUtil;

/**
 * Base class for helpers that report to the user with toasts.
 */
public class ToastHelper {

	protected void showToast(Context context, String text) {
		ToastUtil.showToast(context, text);
	}

	protected void showToast(Context context, int resId) {
		ToastUtil.showToast(context, context.getString(resId));
	}
}
