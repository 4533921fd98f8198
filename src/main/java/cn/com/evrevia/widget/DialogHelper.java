/*
 * Shows a platform AlertDialog with a title, an optional message and a single OK button that calls
 * the given listener.
 */
package cn.com.evrevia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.com.evrevia.R;

/**
 * 对话框的帮助工具
 * 
 *
 */
public class DialogHelper {
	private static int defaultStyle = 1;
	public static void showMessageDialog(Context context, String title, String content,
			DialogInterface.OnClickListener clickListener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		if(content!=null)
			builder.setMessage(content);
		builder.setPositiveButton(R.string.ok, clickListener);
		// The back key and outside taps do not close it; only the OK button does.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
