/*
 * Static view helpers. One measures every adapter row to give a ListView a fixed height inside a
 * scrolling parent. The others scroll a scroll view to the top or place an edit text's cursor
 * after its last character.
 */
package cn.com.evrevia.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.evrevia.view.ClearEditText;
import cn.com.evrevia.view.XYScrollView;

/**
 * Helpers for list views placed in scroll views and for edit text cursors.
 */
public class ListViewUtil {

	/**
	 * 按子项高度之和设置ListView高度（用于ScrollView中的ListView）
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is created without a recycled view, so every row is inflated on each call.
			View item = adapter.getView(i, null, listView);
			// UNSPECIFIED lets each row take its natural height, even for rows whose layout
			// depends on the parent's width.
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 40px with a 2px divider give 120 + 2*2 = 124.
		// Math.max keeps an empty adapter from getting a negative divider total.
		int height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		// Setting the params again asks the list for a new layout at the computed height.
		listView.setLayoutParams(params);
	}

	public static void adjustHeight(ListView listView) {
		setListViewHeightBasedOnChildren(listView);
	}

	/**
	 * 滚动到顶部（内部ListView改变高度后ScrollView会跳动）
	 */
	public static void initScrollView(XYScrollView scrollView) {
		scrollView.smoothScrollTo(0, 0);
	}

	public static void moveCursorToEnd(EditText editText) {
		editText.setSelection(editText.getText().length());
	}

	public static void setSelectionEnd(EditText editText) {
		editText.setSelection(editText.getText().length());
	}

	public static void moveSelectionToEnd(ClearEditText editText) {
		editText.setSelection(editText.getText().length());
	}
}
