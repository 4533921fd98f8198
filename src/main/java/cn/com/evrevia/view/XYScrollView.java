/*
 * Forwards each scroll offset change, after ScrollView's own handling, to the single listener. The
 * view itself is passed along so one listener can tell several scroll views apart.
 */
package cn.com.evrevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll position change to a listener.
 */
public class XYScrollView extends ScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt);
	}

	/**
	 * Only one listener is kept. Setting another replaces it, and setting null stops the reports.
	 */
	private OnScrollChangedListener onScrollChangedListener;

	public XYScrollView(Context context) {
		super(context);
	}

	public XYScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XYScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		onScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
