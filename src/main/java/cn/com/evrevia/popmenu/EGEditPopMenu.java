/*
 * Shows a dialog with a title and one text field. Its two buttons dismiss the menu, and once the
 * dismiss animation ends they hand the field's current text to the left or right
 * OnEditResultListener.
 */
package cn.com.evrevia.popmenu;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.ContactAddActivity;
import cn.com.evrevia.R;
import cn.com.evrevia.util.AnimationHelper;
import cn.com.evrevia.util.EmptyUtils;

public class EGEditPopMenu extends EGBasePopMenu implements View.OnClickListener {
	private TextView titleView;
	private TextView contentView;
	private Button leftButton;
	private Button rightButton;
	private ContactAddActivity.ClearableEditField editor;
	private OnEditResultListener leftListener;
	private OnEditResultListener rightListener;

	public EGEditPopMenu(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.eg_popmenu_edit;
	}

	@Override
	protected void bindViews(View view) {
		titleView = (TextView) view.findViewById(R.id.egPopmenuTitle);
		contentView = (TextView) view.findViewById(R.id.egPopmenuContent);
		leftButton = (Button) view.findViewById(R.id.egPopmenuLeftButton);
		rightButton = (Button) view.findViewById(R.id.egPopmenuRightButton);

		// Groups the field's EditText, line view and delete image; its getText supplies the text
		// the listeners receive.
		editor = new ContactAddActivity.ClearableEditField((EditText) view.findViewById(R.id.egPopmenuEdit),
				view.findViewById(R.id.egPopmenuEditLine), (ImageView) view.findViewById(R.id.egPopmenuEditDelete));

		// The content line stays hidden, since no setter here shows it.
		contentView.setVisibility(View.GONE);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

	}

	public EGEditPopMenu setTitle(int resId) {
		titleView.setText(resId);
		return this;
	}

	public EGEditPopMenu setEditText(String text) {
		editor.editText.setText(text);
		// The cursor moves to the end only when the new text is non-empty; this runs after
		// setText, so length reflects the new value.
		if (!EmptyUtils.isEmpty(editor.getText()))
			editor.editText.setSelection(editor.editText.length());

		return this;
	}

	public EGEditPopMenu setLeftListener(OnEditResultListener listener) {
		this.leftListener = listener;
		return this;
	}

	public EGEditPopMenu setRightListener(OnEditResultListener listener) {
		this.rightListener = listener;
		return this;
	}

	/**
	 * which is 0 from both buttons in this class; callers tell the buttons apart by comparing v.
	 */
	public interface OnEditResultListener {
		void onInputResult(int which, View v, String input);
	}

	@Override
	public void onClick(final View v) {
		// The text is read when the animation ends, not at click time.
		setAnimEndListener(new AnimationHelper.AnimatorEndListener() {
			@Override
			public void onAnimEnd(com.nineoldandroids.animation.Animator animator) {
				if (v == leftButton) {
					if (leftListener != null) {
						leftListener.onInputResult(0, v, editor.getText());
					}
				} else if (v == rightButton) {
					if (rightListener != null) {
						rightListener.onInputResult(0, v, editor.getText());
					}
				}
			}
		});
	}
}
