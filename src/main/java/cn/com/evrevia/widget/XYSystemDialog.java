/*
 * Holds what a subclass needs to show a window through WindowManager. It fetches the inflater and
 * the window manager from the context and creates empty layout parameters for subclasses to fill
 * in. The modal and touchable flags both start false.
 */
package cn.com.evrevia.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.WindowManager;

public class XYSystemDialog {
	protected WindowManager windowManager;
	protected WindowManager.LayoutParams layoutParams;
	protected Context context;
	protected LayoutInflater inflater;
	protected boolean isModal, isTouchable;
	public XYSystemDialog(Context paramContext){
		this.context = paramContext;
		this.isModal = false;
		this.isTouchable = false;
		this.inflater = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.windowManager = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE));
		this.layoutParams = new WindowManager.LayoutParams();
	}
}
