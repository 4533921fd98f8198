/*
 * Puts a clear icon in the right compound-drawable slot while the field holds text, and empties
 * the field when that icon is tapped. A TextWatcher added in the constructor calls updateClearIcon
 * after every edit. No icon appears until setClearDrawableResource has loaded one. onTouchEvent
 * only reacts while the right slot actually holds a drawable.
 */
package cn.com.evrevia.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear button drawn at its right end while it holds text; tapping the button
 * empties the text.
 */
public class ClearEditText extends EditText {

	/**
	 * Null until setClearDrawableResource runs. While it is null, updateClearIcon does nothing and
	 * every touch goes straight to EditText.
	 */
	private Drawable clearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});
	}

	public void setClearDrawableResource(int resId) {
		clearDrawable = getResources().getDrawable(resId);
		// setCompoundDrawables draws each drawable at its own bounds, so the bounds must be set
		// here. The touch test also reads this width.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		updateClearIcon();
	}

	private void updateClearIcon() {
		if (clearDrawable == null) {
			return;
		}
		Drawable[] drawables = getCompoundDrawables();
		boolean visible = getText().length() > 0;
		// Only the right slot changes. Hiding the icon puts null there, which also drops any other
		// right drawable set before.
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && clearDrawable != null && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// The hit zone runs from the icon's width left of the right padding edge to the view's
			// right edge. For example, with width 400, right padding 20 and icon width 40, x must
			// lie in [340, 400].
			if (event.getX() >= right - clearDrawable.getBounds().width() && event.getX() <= getWidth()) {
				// Clearing the text fires afterTextChanged, which removes the icon. Returning true
				// keeps EditText from handling this up event too.
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
