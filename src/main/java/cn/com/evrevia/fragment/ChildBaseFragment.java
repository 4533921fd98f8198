/*
 * Drives a shared header bar (title, centered title, text menu button, image menu, right-hand
 * layout) for child fragments. A subclass calls initBaseWidget with its root view first;
 * showToolBar then uses a type code to choose which parts are visible and makes this fragment
 * their click listener. A click on the title finishes the host activity, and a click on either
 * menu goes to menuOnClick, which subclasses override. The setters do nothing until the holder
 * exists, while showToolBar needs it already built.
 */
package cn.com.evrevia.fragment;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.evrevia.R;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.viewholder.HeaderWidgetHolder;

public abstract class ChildBaseFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Type codes are added together to make combinations: BACK+BUTTONMENU is 3, IMAGEMENU+BACK is
	 * 5 and RIGHT_LAYOUT+BACK is 7. Any value without a case, such as 6, falls to default and
	 * leaves the header as it was.
	 */
	public static final int NONE = 0;
	public static final int BACK = 1;
	public static final int BUTTONMENU = 2;
	public static final int IMAGEMENU = 4;
	public static final int RIGHT_LAYOUT = 6;

	/**
	 * Holds the last code passed to showToolBar; it is stored before the switch, so it is kept
	 * even when no case matches.
	 */
	protected int toolBarType;
	protected HeaderWidgetHolder mHeadWidgetHolder;

	protected void initBaseWidget(View view){
		// Must run before showToolBar, which dereferences mHeadWidgetHolder without a null check.
		mHeadWidgetHolder = new HeaderWidgetHolder(view);
	}

	public void showToolBar(int toolBarType) {
		this.toolBarType = toolBarType;
		switch (toolBarType) {
		// NONE shows only the centered title and attaches no click listeners.
		case NONE:
			mHeadWidgetHolder.headerMenuButton.setVisibility(View.GONE);
			mHeadWidgetHolder.headerMenuImage.setVisibility(View.GONE);
			mHeadWidgetHolder.headerTitle.setVisibility(View.GONE);
			mHeadWidgetHolder.headerRightLayout.setVisibility(View.GONE);
			mHeadWidgetHolder.headerCenterTitle.setVisibility(View.VISIBLE);
			break;
		// With BACK the left title acts as a back control, since onClick finishes the activity
		// when headerTitle is clicked.
		case BACK:
			mHeadWidgetHolder.headerMenuButton.setVisibility(View.GONE);
			mHeadWidgetHolder.headerMenuImage.setVisibility(View.GONE);
			mHeadWidgetHolder.headerTitle.setVisibility(View.VISIBLE);
			mHeadWidgetHolder.headerRightLayout.setVisibility(View.GONE);
			mHeadWidgetHolder.headerCenterTitle.setVisibility(View.GONE);
			mHeadWidgetHolder.headerTitle.setOnClickListener(this);
			break;
		// Code 3: back title plus text menu button, both wired to onClick.
		case BACK + BUTTONMENU:
			mHeadWidgetHolder.headerMenuButton.setVisibility(View.VISIBLE);
			mHeadWidgetHolder.headerMenuImage.setVisibility(View.GONE);
			mHeadWidgetHolder.headerTitle.setVisibility(View.VISIBLE);
			mHeadWidgetHolder.headerRightLayout.setVisibility(View.GONE);
			mHeadWidgetHolder.headerCenterTitle.setVisibility(View.GONE);
			mHeadWidgetHolder.headerTitle.setOnClickListener(this);
			mHeadWidgetHolder.headerMenuButton.setOnClickListener(this);
			break;
		// Code 2: text menu button only, with no back title.
		case BUTTONMENU:
			mHeadWidgetHolder.headerMenuButton.setVisibility(View.VISIBLE);
			mHeadWidgetHolder.headerMenuImage.setVisibility(View.GONE);
			mHeadWidgetHolder.headerTitle.setVisibility(View.GONE);
			mHeadWidgetHolder.headerRightLayout.setVisibility(View.GONE);
			mHeadWidgetHolder.headerCenterTitle.setVisibility(View.GONE);
			mHeadWidgetHolder.headerMenuButton.setOnClickListener(this);
			break;
		// Code 4: image menu only.
		case IMAGEMENU:
			mHeadWidgetHolder.headerMenuButton.setVisibility(View.GONE);
			mHeadWidgetHolder.headerMenuImage.setVisibility(View.VISIBLE);
			mHeadWidgetHolder.headerTitle.setVisibility(View.GONE);
			mHeadWidgetHolder.headerRightLayout.setVisibility(View.GONE);
			mHeadWidgetHolder.headerCenterTitle.setVisibility(View.GONE);
			mHeadWidgetHolder.headerMenuImage.setOnClickListener(this);
			break;
		// Code 5: back title plus image menu.
		case IMAGEMENU + BACK:
			mHeadWidgetHolder.headerMenuButton.setVisibility(View.GONE);
			mHeadWidgetHolder.headerMenuImage.setVisibility(View.VISIBLE);
			mHeadWidgetHolder.headerTitle.setVisibility(View.VISIBLE);
			mHeadWidgetHolder.headerRightLayout.setVisibility(View.GONE);
			mHeadWidgetHolder.headerCenterTitle.setVisibility(View.GONE);
			mHeadWidgetHolder.headerTitle.setOnClickListener(this);
			mHeadWidgetHolder.headerMenuImage.setOnClickListener(this);
			break;
		// Code 7: the right layout is shown but gets no listener here; callers fill it through
		// getRightLyout.
		case RIGHT_LAYOUT + BACK:
			mHeadWidgetHolder.headerMenuButton.setVisibility(View.GONE);
			mHeadWidgetHolder.headerMenuImage.setVisibility(View.GONE);
			mHeadWidgetHolder.headerTitle.setVisibility(View.VISIBLE);
			mHeadWidgetHolder.headerRightLayout.setVisibility(View.VISIBLE);
			mHeadWidgetHolder.headerCenterTitle.setVisibility(View.GONE);
			mHeadWidgetHolder.headerTitle.setOnClickListener(this);
			break;


		default:
			break;
		}
	}

	/**
	 * Both title views get the same text, so the title is already in place whichever of the two
	 * showToolBar makes visible.
	 */
	protected void setHeaderTitle(String title){
		if(mHeadWidgetHolder != null){
			mHeadWidgetHolder.headerTitle.setText(title);
			mHeadWidgetHolder.headerCenterTitle.setText(title);
		}
	}

	protected void setHeaderTitle(int title){
		if(mHeadWidgetHolder != null){
			mHeadWidgetHolder.headerTitle.setText(title);
			mHeadWidgetHolder.headerCenterTitle.setText(title);
		}
	}

	protected void setHeaderMenu(int resImage){
		if(mHeadWidgetHolder != null){
			mHeadWidgetHolder.headerMenuImage.setImageResource(resImage);
		}
	}

	/**
	 * Passes color 0, which leaves the current text color unchanged.
	 */
	protected void setHeaderMenu(int resBackgroud, int resText){
		setHeaderMenu(resBackgroud, resText, 0);
	}

	protected void setHeaderMenu(int resBackgroud, int resText, int color){
		if(mHeadWidgetHolder != null){
			// A given background keeps the button's layout and uses 16dip text. Background 0
			// switches to the default selector with 14dip text and pins the button to the parent's
			// right edge, wrapping its width and filling the height.
			if(resBackgroud != 0){
				mHeadWidgetHolder.headerMenuButton.setBackgroundResource(resBackgroud);
				mHeadWidgetHolder.headerMenuButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			}else {
				mHeadWidgetHolder.headerMenuButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				mHeadWidgetHolder.headerMenuButton.setBackgroundResource(R.drawable.actionbar_icon_selector);
				RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams
						(RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);
				mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				mHeadWidgetHolder.headerMenuButton.setLayoutParams(mLayoutParams);

			}
			mHeadWidgetHolder.headerMenuButton.setText(resText);
			// 0 means keep the current color, so a color value of 0 cannot be applied through this
			// method.
			if(color != 0){
				mHeadWidgetHolder.headerMenuButton.setTextColor(color);
			}
		}
	}

	/**
	 * Returns null until initBaseWidget has built the holder.
	 */
	public ViewGroup getRightLyout(){
		return mHeadWidgetHolder != null ? mHeadWidgetHolder.headerRightLayout : null;
	}

	protected void setHeaderMenuEnable(boolean enable){
		if(mHeadWidgetHolder != null){
			mHeadWidgetHolder.headerMenuButton.setEnabled(enable);
		}
	}

	@Override
	public void onClick(View view) {
		// The keyboard is hidden on every click, before the null check, so even clicks with no
		// holder hide it.
		AppUtils.hideKeyboard(getActivity(), view);
		if(mHeadWidgetHolder == null) return;
		// Views are matched by identity against the holder's views, so only the header's own views
		// trigger these actions.
		if (mHeadWidgetHolder.headerTitle == view) {
			getActivity().finish();
		} else if (mHeadWidgetHolder.headerMenuButton == view || mHeadWidgetHolder.headerMenuImage == view) {
			menuOnClick(view);
		}
	}

	/**
	 * Default does nothing; subclasses that show a menu override it.
	 */
	protected void menuOnClick(View view){}


}
