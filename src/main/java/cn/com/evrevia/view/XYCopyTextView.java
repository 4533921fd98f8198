/*
 * Extends EditText without adding behavior; each constructor passes straight to the superclass, so
 * text selection and copying come from EditText.
 */
package cn.com.evrevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 可以复制的TextView
 */
public class XYCopyTextView extends EditText {

	public XYCopyTextView(Context context) {
		super(context);
	}

	public XYCopyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XYCopyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
