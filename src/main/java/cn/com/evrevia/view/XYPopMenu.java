/*
 * Builds a focusable popup menu around a list. The constructor inflates the content, reads the
 * display size and scaled density, and sets up the PopupWindow. The popup is closed by dismiss()
 * or by the Menu key through a key listener on the content view.
 */
package cn.com.evrevia.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.evrevia.R;
import cn.com.evrevia.model.ActionBarMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出菜单
 */
public class XYPopMenu {
	private Context context;
	private LayoutInflater inflater;

	private WindowManager windowManager;
	/** 屏幕宽 */
	private int screenWidth;
	/** 屏幕高 */
	private int screenHeight;
	/** 屏幕密度 */
	private float scaledDensity;
	private PopupWindow popupWindow;

	private View contentView;
	private ListView listView;

	private List<ActionBarMenuItem> items = new ArrayList<ActionBarMenuItem>();
	private int arrowBackground;
	/**
	 * Opaque black in ARGB form.
	 */
	private int backgroundColor = 0xFF000000;

	public XYPopMenu(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}

	private void initView() {
		// Holds a drawable resource id, not a drawable object.
		arrowBackground = R.drawable.trangle_menu_background;
		windowManager = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
		scaledDensity = mDisplayMetrics.scaledDensity;

		// Inflated without a parent, so no layout params from a root are applied before it becomes
		// the popup content.
		contentView = inflater.inflate(R.layout.actionbarview_content, null, false);
		listView = (ListView) contentView.findViewById(R.id.actionbarview_content_listview);

		// The content view must be focusable in touch mode to receive the key events handled below
		// while the popup has focus.
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP closes the menu once per press rather than on both the
				// down and the up event.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_MENU:
						dismiss();
						break;
					default:
						break;
					}
				}
				// Returning true consumes every key event that reaches the content view, including
				// keys other than Menu.
				return true;
			}
		});

		popupWindow = new PopupWindow(context);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setContentView(contentView);
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
