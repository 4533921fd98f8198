/*
 * Builds a confirmation dialog on EGBasePopMenu with a title, optional content text, an optional
 * image, a toggleable radio option, and either a plain two-button row or an image-button row.
 * Setters return this for chaining and write into views bound during construction. A button click
 * dismisses the menu with its animation, and only then is the left, right or cancel listener
 * called. The radio option toggles without dismissing, and the back key goes to dismissListener.
 */
package cn.com.evrevia.popmenu;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.util.AnimationHelper;
import cn.com.evrevia.util.EmptyUtils;

public class EGConfirmPopMenu extends EGBasePopMenu implements View.OnClickListener {
	private TextView titleView;
	private TextView contentView;
	private TextView radioButton;
	private Button leftButton;
	private Button rightButton;
	private OnClickListener leftListener;
	private OnClickListener rightListener;

	/**
	 * Called on the back key; set by both setClickListener and setCancelListener.
	 */
	private OnClickListener dismissListener;
	/** Runs on back and, when no left listener is set, on the left (cancel) button. */
	private OnClickListener cancelListener;

	public EGConfirmPopMenu(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.eg_popmenu_confirm;
	}

	@Override
	protected void bindViews(View view) {
		titleView = (TextView) view.findViewById(R.id.egPopmenuTitle);
		contentView = (TextView) view.findViewById(R.id.egPopmenuContent);
		radioButton = (TextView) view.findViewById(R.id.egPopmenuRadioButton);
		leftButton = (Button) view.findViewById(R.id.egPopmenuLeftButton);
		rightButton = (Button) view.findViewById(R.id.egPopmenuRightButton);
		// imageView and the layouts below are declared further down without initializers, so these
		// assignments made during the super constructor survive.
		imageView = (ImageView) view.findViewById(R.id.egImageView);

		buttonLayout = view.findViewById(R.id.egPopmenuButtonLayout);
		imageButtonLayout = view.findViewById(R.id.egPopmenuImageButtonLayout);

		// Each button exists twice, as a Button in the plain row and as a layout with its own text
		// in the image row; all of them use this as listener, so onClick handles either row.
		leftButtonLayout = view.findViewById(R.id.egPopmenuLeftButtonLayout);
		rightButtonLayout = view.findViewById(R.id.egPopmenuRightButtonLayout);

		leftButtonText = (TextView)view.findViewById(R.id.egPopmenuLeftButtonText);
		rightButtonText = (TextView)view.findViewById(R.id.egPopmenuRightButtonText);

		// By default the plain row is shown, and content and radio stay hidden and unchecked until
		// a setter asks for them.
		imageButtonLayout.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		radioButton.setVisibility(View.GONE);
		radioButton.setSelected(false);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		radioButton.setOnClickListener(this);

		leftButtonLayout.setOnClickListener(this);
		rightButtonLayout.setOnClickListener(this);

		// The back key never reads cancelListener; setCancelListener copies its listener into
		// dismissListener for this path.
		popMenu.setOnBackListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dismissListener != null) {
					dismissListener.onClick(v);
				}
			}
		});
	}

	public EGConfirmPopMenu setClickListener(OnClickListener listener) {
		this.dismissListener = listener;
		return this;
	}

	public EGConfirmPopMenu setTitle(String text) {
		titleView.setText(text);
		return this;
	}

	public EGConfirmPopMenu setTitle(int resId) {
		titleView.setText(resId);
		return this;
	}

	public EGConfirmPopMenu setContent(String text) {
		// Content is shown only for non-empty text, so empty text hides the line.
		contentView.setVisibility(EmptyUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		contentView.setText(text);
		return this;
	}

	public EGConfirmPopMenu setContent(int resId) {
		// An id of zero or below hides the content and leaves the previous text in place.
		contentView.setVisibility(resId <= 0 ? View.GONE : View.VISIBLE);
		if (resId > 0) {
			contentView.setText(resId);
		}
		return this;
	}

	public EGConfirmPopMenu setContentGravity(int gravity) {
		// Forces the content line visible even if no text was set.
		contentView.setVisibility(View.VISIBLE);
		contentView.setGravity(gravity);
		return this;
	}

	private ImageView imageView;
	private View buttonLayout;
	private View imageButtonLayout;

	private View leftButtonLayout;
	private View rightButtonLayout;
	private TextView leftButtonText;
	private TextView rightButtonText;

	public EGConfirmPopMenu showImageButtonLayout() {
		buttonLayout.setVisibility(View.GONE);
		imageButtonLayout.setVisibility(View.VISIBLE);

		return this;
	}

	public EGConfirmPopMenu setImage(int res) {
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(res);
		return this;
	}

	public EGConfirmPopMenu showRadioButton() {
		radioButton.setVisibility(View.VISIBLE);
		return this;
	}

	public boolean isRadioChecked() {
		return radioButton.isSelected();
	}

	public EGConfirmPopMenu setSingleButton() {
		// Hides only the right Button of the plain row; the image row keeps both its layouts.
		rightButton.setVisibility(View.GONE);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.button_mi_white_selector);
		return this;
	}

	public EGConfirmPopMenu setLeftButtonText(String text) {
		// Both rows' labels are written, so the text shows in whichever row is visible.
		leftButton.setText(text);
		leftButtonText.setText(text);
		return this;
	}

	public EGConfirmPopMenu setLeftButtonText(int resId) {
		leftButton.setText(resId);
		leftButtonText.setText(resId);
		return this;
	}

	public EGConfirmPopMenu setRightButtonText(String text) {
		rightButton.setText(text);
		rightButtonText.setText(text);
		return this;
	}

	public EGConfirmPopMenu setRightButtonText(int resId) {
		rightButton.setText(resId);
		rightButtonText.setText(resId);
		return this;
	}

	public EGConfirmPopMenu setLeftListener(OnClickListener listener) {
		this.leftListener = listener;
		return this;
	}

	public EGConfirmPopMenu setRightListener(OnClickListener listener) {
		this.rightListener = listener;
		return this;
	}

	public EGConfirmPopMenu setCancelable(boolean able) {
		popMenu.setCancelable(able);
		return this;
	}

	/** Shows the plain two-button row (the default layout). */
	public EGConfirmPopMenu initView() {
		buttonLayout.setVisibility(View.VISIBLE);
		imageButtonLayout.setVisibility(View.GONE);
		return this;
	}

	/** Back key, and the left button when it has no listener of its own. */
	public EGConfirmPopMenu setCancelListener(OnClickListener listener) {
		// Also sets dismissListener, so one listener covers the back key and a left button with no
		// listener; a later setClickListener replaces only the back-key part.
		this.dismissListener = listener;
		this.cancelListener = listener;
		return this;
	}

	@Override
	public void onClick(final View v) {
		// The radio option only flips its selected state, which isRadioChecked reads later, and
		// the menu stays open.
		if (v == radioButton) {
			radioButton.setSelected(!radioButton.isSelected());
		} else {
			// Dismisses with animation; the listeners run in the end callback, after the menu is
			// gone.
			setAnimEndListener(new AnimationHelper.AnimatorEndListener() {
				@Override
				public void onAnimEnd(com.nineoldandroids.animation.Animator animator) {
					if (v == leftButton || v == leftButtonLayout) {
						// A left click falls back to cancelListener when no left listener is set;
						// a right click with no right listener only closes the menu.
						if (leftListener != null) {
							leftListener.onClick(v);
						} else if (cancelListener != null) {
							cancelListener.onClick(v);
						}
					} else if (v == rightButton || v == rightButtonLayout) {
						if (rightListener != null) {
							rightListener.onClick(v);
						}
					}
				}
			});
		}
	}
}
