/*
 * Builds a focusable popup holding a list and a cancel button. The constructor inflates the layout
 * and configures the PopupWindow, and dismiss() closes it, whether called directly or from the
 * cancel button. Screen size and scaled density are read once from the default display at
 * construction.
 */
package cn.com.evrevia.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.evrevia.R;
import cn.com.evrevia.model.PopListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出列表对话框
 */
public class XYPopList {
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
	private Button cancelButton;

	private List<PopListItem> items = new ArrayList<PopListItem>();
	/**
	 * Starts at -1 with the item list empty.
	 */
	private int selectedPosition = -1;

	public XYPopList(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}

	private void initView() {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
		// scaledDensity is the DisplayMetrics text-scaling factor, the screen density adjusted by
		// the user's font size setting.
		scaledDensity = mDisplayMetrics.scaledDensity;

		contentView = inflater.inflate(R.layout.xypoplist_layout, null);

		listView = (ListView) contentView.findViewById(R.id.xypoplist_listview);
		cancelButton = (Button) contentView.findViewById(R.id.xypoplist_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The content view and the popup are both made focusable so the popup window takes input
		// while it is shown.
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);

		popupWindow = new PopupWindow(context);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.XYPopListAnimation);
		popupWindow.setContentView(contentView);
	}

	public void dismiss() {
		// Guarded so that a call while the popup is not showing, or a second tap on cancel, does
		// nothing.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
