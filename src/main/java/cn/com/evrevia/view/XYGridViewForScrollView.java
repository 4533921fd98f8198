package cn.com.evrevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures all its rows, so it can sit inside a ScrollView without its own
 * scrolling.
 */
public class XYGridViewForScrollView extends GridView {

	public XYGridViewForScrollView(Context context) {
		super(context);
	}

	public XYGridViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XYGridViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
