/*
 * Builds a bottom action bar of four text buttons with a "more" list beneath them, both inside
 * rootLayout, and slides rootLayout up or down to show or hide that list. The constructor injects
 * the views and fills the buttons from detailList. It then waits for the first layout, which parks
 * rootLayout so only the button row shows, and draws the favorite and more buttons. Paging
 * callbacks swap the button texts between detailList and callList. Taps on the more button, the
 * dimmed background or a list row drive popIn and popOut, which the animating, hiding and popped
 * flags keep from overlapping; clicks are reported through ActionMenuListener.
 */
package cn.com.evrevia.viewholder;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.popmenu.EGListPopMenu;
import cn.com.evrevia.sim.SimCardManager;
import cn.com.evrevia.service2.ContactManager;
import cn.com.evrevia.util.AnimationHelper;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;

import com.nineoldandroids.animation.ValueAnimator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class ActionPopupMenu implements View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(R.id.actionMenuBgLayout)
	public ViewGroup menuBgLayout;
	@ViewInject(R.id.actionMenuRootLayout)
	public ViewGroup rootLayout;
	@ViewInject(R.id.actionMenuLayout)
	public ViewGroup menuLayout;
	@ViewInject(R.id.actionMenuListView)
	public ListView menuListView;
	@ViewInject(R.id.actionMenu1)
	public TextView menuItem1;
	@ViewInject(R.id.actionMenu2)
	public TextView menuItem2;
	@ViewInject(R.id.actionMenu3)
	public TextView menuItem3;
	@ViewInject(R.id.actionMenu4)
	public TextView menuItem4;
	/**
	 * Holds the four buttons in screen order; an index into it is what onClick reports and what
	 * the show methods use to pair list entries with buttons.
	 */
	private List<TextView> menuItems;
	
	/**
	 * Entries for the resting row and for the row shown while paging from the first position;
	 * either row list is ignored if it is empty or longer than four.
	 */
	private List<EGListPopMenu.SimpleItem> detailList;
	private List<EGListPopMenu.SimpleItem> callList;
	private List<EGListPopMenu.SimpleItem> moreList;
	
	private ActionMenuListener listener;
	private Activity activity;
	/**
	 * animating is true only while popIn runs and hiding only while popOut runs; popped turns true
	 * when popIn starts and false when popOut ends, so neither pop can start while the other is
	 * moving.
	 */
	private boolean animating = false;
	private boolean hiding = false;
	private boolean popped = false;
	/**
	 * Inverted by each toggleFavorite that passes its checks, after the button has been drawn for
	 * the value it had before.
	 */
	private boolean collected = false;
	private boolean twoItems = false;
	
	/**
	 * Height of the more list, read after the first layout and again before each pop; zero makes a
	 * pop move by the whole rootLayout height instead.
	 */
	private int listHeight = 0;
	
	public ActionPopupMenu(Activity activity, List<EGListPopMenu.SimpleItem> detailList, List<EGListPopMenu.SimpleItem> callList, List<EGListPopMenu.SimpleItem> moreList) {
		this.activity = activity;
		this.detailList = detailList;
		this.callList = callList;
		this.moreList = moreList;
		// The view fields are filled from the activity's layout here, so everything below depends
		// on this call coming first.
		ViewUtils.inject(this, activity);
		
		setupMenu();
		
		// With two detail entries there is no favorite button and the second button is "more";
		// otherwise the second button is the favorite toggle and entry 1's selected flag gives its
		// starting state.
		twoItems = detailList.size() == 2;
		collected = !twoItems ? detailList.get(1).selected : false;
		// toggleFavorite draws for the current collected value and then inverts it, so a selected
		// entry starts drawn with the red background and "取消收藏" label while collected becomes
		// false.
		toggleFavorite();
		updateMoreState();
		styleMenuItem(menuItem1, R.drawable.cd_action_bg_selector, twoItems ? R.drawable.cd_action_new_selector : R.drawable.cd_action_send_selector);
	}
	
	private void setupMenu() {
    	// 设置初始位置		
    	menuBgLayout.setVisibility(View.VISIBLE);
    	// Heights are only known after layout, so positioning waits for the first global layout
    	// pass.
    	menuBgLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Removed at once so later layout passes neither reposition the menu nor replay
				// the entry animations.
				menuBgLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				int menuBgHeight = menuBgLayout.getHeight();
				int menuLayoutHeight = menuLayout.getHeight();
				listHeight = menuListView.getHeight();
	    		Logger2.getInstance().log("menuBgHeight:" + menuBgHeight + "  menuLayoutHeight:" + menuLayoutHeight + "  listHeight:" + listHeight);
	    		
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Pushes rootLayout down so only the button row stays in view: with a
					// background 800 px high and a row 100 px high, rootLayout moves to 700 and
					// the list under the row is off screen.
					com.nineoldandroids.view.ViewHelper.setTranslationY(rootLayout, menuBgHeight - menuLayoutHeight);
				} else{
					// 设置底部显示
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, menuBgHeight - menuLayoutHeight, 0, 0);
					rootLayout.setLayoutParams(lp);
				}
				
				AnimationHelper.slideInFromRightWithFade(menuItem1, 200L, 300L);
				AnimationHelper.slideInFromRightWithFade(menuItem2, 200L, 500L);
				AnimationHelper.slideInFromRightWithFade(menuItem3, 200L, 700L);
				AnimationHelper.slideInFromRightWithFade(menuItem4, 200L, 900L);
				
				// While collapsed the background takes no touches; popIn gives it a click listener
				// only once the list is open.
				menuBgLayout.setClickable(false);
				menuBgLayout.setFocusable(false);
				menuBgLayout.setFocusableInTouchMode(false);
			}
    		
    	});
    	    	
    	setMoreList(moreList);
    	menuItems = new ArrayList<TextView> ();
    	menuItems.add(menuItem1);
    	menuItems.add(menuItem2);
    	menuItems.add(menuItem3);
    	menuItems.add(menuItem4);
    	
    	showDetailMenu();
	}
	
	public void setMoreList(List<EGListPopMenu.SimpleItem> moreList) {
		this.moreList = moreList;
		// 设置ListView
		ListAdapter adapter = new EGListPopMenu.ItemAdapter(activity, R.layout.contact_menu_more_list_item, this.moreList);
		menuListView.setAdapter(adapter);
		menuListView.setOnItemClickListener(this);
	}
	
	public boolean isNotCollected() {
		return !collected;
	}
	
	public boolean isPopped() {
		return popped;
	}
	
	public void onMenuScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Moves the row down by up to its own height, peaking halfway through a page change: for a
		// 100 px row maxOffset is 200, so 0.3 gives 60 px, 0.5 gives 100 px and 0.8 gives 40 px.
		int maxOffset = menuLayout.getHeight() * 2;
		// Offset peaks at half a page, then returns to zero
		float offset = positionOffset > 0.5f ? 1 - positionOffset : positionOffset;
		com.nineoldandroids.view.ViewHelper.setTranslationY(menuLayout, maxOffset * offset);
		// Only movement from the first position swaps the texts, and the swap falls at the
		// midpoint where the row is lowest: call entries below 0.5, detail entries from 0.5 up.
		if (position == 0) {
			if (positionOffset < 0.5f) {
				showCallMenu();
			} else {
				showDetailMenu();
			}
		}	
	}
	
	private void showCallMenu() {
		// Buttons past the end of the list are hidden, so a shorter row leaves the remaining
		// buttons gone.
		if (!EmptyUtils.isEmpty(callList) && callList.size() <= menuItems.size()) {
			int i;
			for (i=0; i<callList.size(); i++) {
				TextView tv = menuItems.get(i);
				tv.setVisibility(View.VISIBLE);
				tv.setText(callList.get(i).text);
				// Only the first button gets a new icon and background; the others change text
				// only.
				if (i == 0) {
					styleMenuItem(tv, R.drawable.cd_action_bg_selector, callList.get(i).imageRes);
				}
			}
			for (; i<menuItems.size(); i++) {
				menuItems.get(i).setVisibility(View.GONE);
			}
		}
	}

	private void showDetailMenu() {
		if (!EmptyUtils.isEmpty(detailList) && detailList.size() <= menuItems.size()) {
			int i;
			for (i=0; i<detailList.size(); i++) {
				TextView tv = menuItems.get(i);
				tv.setVisibility(View.VISIBLE);
				tv.setText(detailList.get(i).text);
				// Unlike the call row, the first icon is replaced only for a positive imageRes, so
				// an entry without one keeps the icon set earlier.
				if (i == 0 && detailList.get(i).imageRes > 0) {
					styleMenuItem(tv, R.drawable.cd_action_bg_selector, detailList.get(i).imageRes);
				}
			}
			for (; i<menuItems.size(); i++) {
				menuItems.get(i).setVisibility(View.GONE);
			}
		}
	}
	
	@OnClick({R.id.actionMenu1, R.id.actionMenu2, R.id.actionMenu3, R.id.actionMenu4, R.id.actionMenuBgLayout, R.id.actionMenuLayout})
	@Override
	public void onClick(View v) {
		// The background and menuLayout give -1 here, so only the four buttons reach onMenuClick.
		int index = menuItems.indexOf(v);
		if (index == 1 && !twoItems) toggleFavorite();
		// The last detail slot is the more button: index 3 with four entries, index 1 with two,
		// matching the button updateMoreState draws. The check uses detailList even while call
		// entries are shown.
		if (index == detailList.size() - 1) toggleMenu();
		if(index >= 0 && listener != null) listener.onMenuClick(index, v);
		Logger2.getInstance().log("onClick :" + index);
		if (v == menuBgLayout) {
			popOut();
		}
	}
	
	private void toggleFavorite() {
		if (!twoItems) {
			// The button changes only when ContactManager reports contacts or the SIM is not
			// ready; otherwise its look and collected both stay as they are.
			if (ContactManager.getInstance().hasContactsSafely() || !SimCardManager.getInstance().isSimReady()) {
				// 收藏
				menuItem2.setBackgroundResource(collected ? R.drawable.cd_action_bg_red_selector : R.drawable.cd_action_bg_selector);
				
				Drawable topDrawable = activity.getResources().getDrawable(collected ? R.drawable.cd_action_unfavorite_selector : R.drawable.cd_action_favorite_selector);
				topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
				menuItem2.setCompoundDrawables(null, topDrawable, null, null);
				menuItem2.setPadding(0, AppUtils.dipToPx(activity, 12.0F), 0, AppUtils.dipToPx(activity, 7.0F));
				menuItem2.setText(collected ? "取消收藏" : "收藏");
				
				collected = !collected;
			}
		}
	}
	
	private void updateMoreState() {
		// The more button is the second one in a two-entry row and the fourth otherwise; it turns
		// red with the selected icon while popped.
		TextView textView = twoItems ? menuItem2 : menuItem4;
		textView.setBackgroundResource(popped ? R.drawable.cd_action_bg_red_selector : R.drawable.cd_action_bg_selector);
		
		Drawable drawable = activity.getResources().getDrawable(popped ? R.drawable.cd_action_more_selected_selector : R.drawable.cd_action_more_selector);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawables(null, drawable, null, null);
		textView.setPadding(0, AppUtils.dipToPx(activity, 12.0F), 0, AppUtils.dipToPx(activity, 7.0F));
	}
	
	private void styleMenuItem(TextView textView, int backgroundRes, int iconRes) {
		Drawable drawable = activity.getResources().getDrawable(iconRes);
		// setCompoundDrawables draws with the bounds already on the drawable, so they must be set
		// first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawables(null, drawable, null, null);
		textView.setBackgroundResource(backgroundRes);
		textView.setPadding(0, AppUtils.dipToPx(activity, 12.0F), 0, AppUtils.dipToPx(activity, 7.0F));
	}
	
	public void toggleMenu() {
		if(popped) popOut();
		else popIn();
	}
	
	public void popIn() {
		if(!animating && !hiding && !popped) {
			animating = true;
			// Set before the animation so the more button is drawn selected at once and a second
			// popIn is rejected.
			popped = true;
			updateMoreState();
			AnimationHelper.animateBackgroundColor(menuBgLayout, 200, 0x00000000, 0x30000000);
			int menuHeight = this.menuLayout.getHeight();
			listHeight = menuListView.getHeight();
			// Distance to move is the list height: with translation 700, row 100 and list 300,
			// desiredHeight is 400 and endY is 700 − 300 = 400, revealing the whole list.
			int desiredHeight = (listHeight == 0) ? rootLayout.getHeight() : menuHeight + listHeight;
			float startY = com.nineoldandroids.view.ViewHelper.getTranslationY(rootLayout);
			float endY = startY - (desiredHeight - menuHeight);
			Logger2.getInstance().log("popIn startY:" + startY + "  endY:" + endY);
			
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[]{startY, endY});
			valueAnimator.setDuration(200L);
			valueAnimator.setInterpolator(new DecelerateInterpolator());
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float nowY = (Float)animation.getAnimatedValue();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						com.nineoldandroids.view.ViewHelper.setTranslationY(rootLayout, nowY);
					} else{
						// 设置底部显示
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, (int)nowY, 0, 0);
						rootLayout.setLayoutParams(lp);
					}
				}
				
			});
			valueAnimator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener(){

				@Override
				public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
					
				}

				@Override
				public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
					
				}

				@Override
				public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
				}

				@Override
				public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
					animating = false;
					
					// The background becomes tappable only once open; its tap goes to onClick,
					// which calls popOut.
					menuBgLayout.setOnClickListener(ActionPopupMenu.this);
				}
				
			});
			valueAnimator.start();
		}
	}

	public void popOut() {
		if(!animating && !hiding && popped) {
			hiding = true;
			
			// The background stops catching taps before it fades, so touches pass through again
			// during and after closing.
			menuBgLayout.setOnClickListener(null);
			menuBgLayout.setClickable(false);
			menuBgLayout.setFocusable(false);
			menuBgLayout.setFocusableInTouchMode(false);
			AnimationHelper.animateBackgroundColor(menuBgLayout, 200, 0x30000000, 0x00000000);
			
			int menuHeight = this.menuLayout.getHeight();
			listHeight = menuListView.getHeight();
			int desiredHeight = (listHeight == 0) ? rootLayout.getHeight() : menuHeight + listHeight;
			float startY = com.nineoldandroids.view.ViewHelper.getTranslationY(rootLayout);
			// Reverse of popIn: with the same sizes rootLayout moves from 400 back to 700.
			float endY = startY + (desiredHeight - menuHeight);
			
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[]{startY, endY});
			valueAnimator.setDuration(200L);
			valueAnimator.setInterpolator(new AccelerateInterpolator());
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float nowY = (Float)animation.getAnimatedValue();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						com.nineoldandroids.view.ViewHelper.setTranslationY(rootLayout, nowY);
					} else{
						// 设置底部显示
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(0, (int)nowY, 0, 0);
						rootLayout.setLayoutParams(lp);
					}
				}
				
			});
			valueAnimator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener(){

				@Override
				public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
					
				}

				@Override
				public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
					
				}

				@Override
				public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
				}

				@Override
				public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
					hiding = false;
					// popped stays true for the whole close, keeping popIn blocked until here, and
					// the more button is then redrawn unselected.
					popped = false;
					updateMoreState();
				}
				
			});
			valueAnimator.start();
		}
	}
	
	public void setListener(ActionMenuListener listener) {
		this.listener = listener;
	}

	/**
	 * onMenuClick gets the tapped button's index, 0 to 3, and the button; onMoreMenuClick gets the
	 * list position and its moreList entry.
	 */
	public interface ActionMenuListener {
		void onMenuClick(int position, View view);
		void onMoreMenuClick(int position, EGListPopMenu.SimpleItem item);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Closes the list before reporting the row; popOut does nothing if an animation is still
		// running.
		popOut();
		if (listener != null) listener.onMoreMenuClick(position, moreList.get(position));
	}
}
