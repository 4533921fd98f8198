package cn.com.evrevia.util;

import android.content.Context;
import android.widget.Toast;

/**
 * The project's toasts. Every call goes through ToastUtils, so one toast is reused.
 */
public class ToastUtil {

    public static void show(Context context, String text) {
        ToastUtils.show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text, int duration) {
        ToastUtils.show(context, text, duration);
    }

    public static void showToast(Context context, String text) {
        ToastUtils.show(context, text, Toast.LENGTH_SHORT);
    }

}
