/*
 * Shows one month of sign-in history as a 42-cell (6×7) grid, limited to the range from five
 * months ago up to the current month. refreshCalendar builds the cells from displayCalendar, then
 * asynchronously fetches the signed dates for that "year-month" and colours the matching cells.
 * Arrow buttons and horizontal swipes on the grid or scroll view both go through showNextMonth or
 * showPreviousMonth. Those reset displayCalendar to day 1 of the target month and refresh.
 * loadingCalendar blocks swipes while a request is pending, and the buttons are blocked by
 * checking the progress bar instead.
 */
package cn.com.evrevia;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.evrevia.adapter.SignInCalendarAdapter;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.UserSignDateMsg;
import cn.com.evrevia.httpitf.UserSignDateReq;
import cn.com.evrevia.httpitf.UserSignDateRsp;
import cn.com.evrevia.model.SignInCalendarModel;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.view.XYGridViewForScrollView;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.Calendar;

public class TaskSignInCalendarActivity extends ChildBaseActivity implements View.OnTouchListener {
	private View scrollView;// scrollview控件
	private ImageButton leftButton;// 左侧向前按钮
	private TextView titleText;// 顶部 标题
	private ImageButton rightButton;// 右侧向后按钮
	private XYGridViewForScrollView gridView;// 日历式历史签到日期
	private SignInCalendarAdapter adapter;// 签到adapter 适配器
	private ArrayList<SignInCalendarModel> calendarModels = new ArrayList<SignInCalendarModel>();// gridView数据集合
	private Calendar todayCalendar = Calendar.getInstance();// 系统当前日历对象
	/**
	 * This calendar is changed in place. After refreshCalendar it points 42 days past the first
	 * grid cell, and showNextMonth/showPreviousMonth set it back to day 1 of the month to show.
	 */
	private Calendar displayCalendar = Calendar.getInstance();// 日历对象
	/**
	 * 0-based, like Calendar.MONTH; displayYear and displayMonth are set by resetToMonthStart.
	 */
	private int displayMonth = 0;// 当前显示的月
	private int displayYear = 0;// 当前显示的年
	/**
	 * Set to true when a refresh starts and to false when the response or failure arrives; swipes
	 * are ignored while it is true.
	 */
	private boolean loadingCalendar = false;// 是否正在加载

	// ViewFlipper 动画
	/** 滑动动画--右进 */
	private Animation rightInAnim;
	/** 滑动动画--右出 */
	private Animation rightOutAnim;
	/** 滑动动画--左进 */
	private Animation leftInAnim;
	/** 滑动动画--左出 */
	private Animation leftOutAnim;
	private ViewFlipper viewFlipper;

	// 按下的距离 弹起的距离，实现左划，右划
	private int touchSlop;
	/**
	 * Recorded on ACTION_DOWN and compared on ACTION_UP to find the swipe direction; touchSlop is
	 * the minimum horizontal travel that counts as a swipe.
	 */
	private float downX;
	private float downY;
	// 颜色值
	int textGrayColor;
	int blackColor;
	int greenColor;
	int backgroundColor;
	int selectedColor;

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_tasksignin_calendar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHeaderTitle(R.string.signin_calendar);
		showToolBar(1);

		scrollView = findViewById(R.id.scrollView1);// scrollview
		leftButton = (ImageButton)findViewById(R.id.activity_tasksignin_calendar_left);
		titleText = (TextView)findViewById(R.id.activity_tasksignin_calendar_title);
		rightButton = (ImageButton)findViewById(R.id.activity_tasksignin_calendar_right);
		gridView = (XYGridViewForScrollView)findViewById(R.id.activity_tasksignin_calendar_gridview);
		adapter = new SignInCalendarAdapter(mInstance);
		adapter.setData(calendarModels);
		gridView.setAdapter(adapter);
		gridView.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);
		// 初始化viewFlipper 动画
		viewFlipper = (ViewFlipper)findViewById(R.id.activity_tasksignin_calendar_viewflipper);
		rightInAnim = AnimationUtils.loadAnimation(this, R.anim.activity_right_in);
		rightOutAnim = AnimationUtils.loadAnimation(this, R.anim.activity_right_out);

		leftInAnim = AnimationUtils.loadAnimation(this, R.anim.activity_left_in);
		leftOutAnim = AnimationUtils.loadAnimation(this, R.anim.activity_left_out);

		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

		textGrayColor = getResources().getColor(R.color.talk_text_gray);
		blackColor = getResources().getColor(R.color.black);
		greenColor = getResources().getColor(R.color.talk_home_top_green);
		backgroundColor = getResources().getColor(R.color.background);
		// Opaque ARGB colour used as the background of signed days.
		selectedColor = 0xFF00A7ED;

		// 刷新 日历时间
		refreshCalendar();
	}

	// 手指滑动事件
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Always returns false, so the grid and scroll view still handle the touch themselves. An
		// ACTION_UP with more than 200 px of vertical travel is treated as a scroll and ignored. A
		// left swipe shows the next month unless the shown month equals today's month. A right
		// swipe shows the previous month while the shown month index is above today's index minus
		// 5, so the earliest month reached is five months back.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				downY = event.getY();
				break;
			}
			case MotionEvent.ACTION_UP: {
				float moveX = event.getX();
				float moveY = event.getY();
				if (Math.abs(downY - moveY) > 200) {
					return false;
				}
				if (downX - moveX > touchSlop) {
					// 向左滑动
					int curMonth = todayCalendar.get(Calendar.MONTH);
					if (displayMonth != curMonth && !loadingCalendar) {
						viewFlipper.setInAnimation(rightInAnim);
						viewFlipper.setOutAnimation(rightOutAnim);
						viewFlipper.showNext();
						showNextMonth();
					}
				} else if (moveX - downX > touchSlop) {
					// 向右滑动
					int curMonth = todayCalendar.get(Calendar.YEAR) * 12 + todayCalendar.get(Calendar.MONTH);
					if (displayYear * 12 + displayMonth > curMonth - 5 && !loadingCalendar) {
						viewFlipper.setInAnimation(leftInAnim);
						viewFlipper.setOutAnimation(leftOutAnim);
						viewFlipper.showPrevious();
						showPreviousMonth();
					}
				}
				break;
			}
		}
		return false;
	}

	/** 刷新日历时间 */
	public void refreshCalendar() {
		// The title uses "%2d", which pads single-digit months with a space instead of a zero.
		// resetToMonthStart moves displayCalendar to the first grid cell, and the clone keeps that
		// start so the response callback can walk the same 42 days.
		loadingCalendar = true;

		titleText.setText(displayCalendar.get(Calendar.YEAR) + "年" + String.format("%2d", (displayCalendar.get(Calendar.MONTH) + 1)) + "月");

		calendarModels.clear();
		resetToMonthStart();
		final Calendar tempCalendar = (Calendar)displayCalendar.clone();
		for (int i = 0; i < 42; i++) {
			SignInCalendarModel mSignInCalendarModel = new SignInCalendarModel();
			if ((i + 1) % 7 == 0) {// 每行最后一格
				mSignInCalendarModel.paddingTop = 1;
			} else {// 其他格
				mSignInCalendarModel.paddingTop = 1;
				mSignInCalendarModel.paddingRight = 1;
			}
			mSignInCalendarModel.text = String.valueOf(displayCalendar.get(Calendar.DAY_OF_MONTH));

			// Days that fall outside the shown month are drawn in grey.
			if (displayCalendar.get(Calendar.MONTH) == displayMonth) {
				mSignInCalendarModel.textColor = blackColor;
			} else {
				mSignInCalendarModel.textColor = textGrayColor;
			}

			mSignInCalendarModel.backgroundColor = backgroundColor;
			mSignInCalendarModel.remark = "";
			calendarModels.add(mSignInCalendarModel);
			displayCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		adapter.notifyDataSetChanged();

		updateNavButtons();

		// 查询日历签到数据
		String queryDate = String.format("%d-%02d", displayYear, (displayMonth + 1));
		UserSignDateReq req = new UserSignDateReq(mUserManager.getUserKey(), queryDate);
		UserSignDateMsg msg = new UserSignDateMsg(mInstance, HttpMethod.POST, "http://api.app.example/client/Handle", req);
		msg.commitAsync(new ItfMsg.OnItfListener<UserSignDateRsp>() {
			@Override
			public void onStart() {
				showProgressBar("正在请求");
			}

			@Override
			public void onSuccess(UserSignDateRsp respone, String rawString, boolean isFromCache) {
				dismissProgressBar();
				loadingCalendar = false;
				// 根据签到日期填充日历的颜色
				SignInCalendarModel mSignInCalendarModel;
				// Each cell's date is formatted as "year-MM-dd" and searched for in respone.info.
				// On a match, j stops below size and the cell gets the selected colour; if j
				// reaches size, nothing matched. A null or empty list leaves every cell plain. The
				// loop relies on calendarModels holding exactly the 42 cells built above.
				for (int i = 0; i < 42; i++) {
					mSignInCalendarModel = calendarModels.get(i);
					if (!EmptyUtils.isEmptyList(respone.info)) {
						String current = String.format("%d-%02d-%02d", tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH) + 1, tempCalendar.get(Calendar.DAY_OF_MONTH));
						int j = 0;
						int size = respone.info.size();
						for (; j < size; j++) {
							if (current.equals(respone.info.get(j))) {
								mSignInCalendarModel.backgroundColor = selectedColor;
								mSignInCalendarModel.remark = "";
								break;
							}
						}
						if (j == size) {
							mSignInCalendarModel.backgroundColor = backgroundColor;
							mSignInCalendarModel.remark = "";// 空白展示
						}
					} else {
						mSignInCalendarModel.backgroundColor = backgroundColor;
						mSignInCalendarModel.remark = "";// 空白展示
					}

					tempCalendar.add(Calendar.DAY_OF_MONTH, 1);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				dismissProgressBar();
				loadingCalendar = false;
				showToast(errMsg);
			}
		});
	}

	private void updateNavButtons() {
		// 当前月隐藏向后箭头，五个月前隐藏向前箭头
		int curMonth = todayCalendar.get(Calendar.YEAR) * 12 + todayCalendar.get(Calendar.MONTH);// 获取当前月份,系统当前月份
		// Months are converted to year*12+month so they compare correctly across a year boundary.
		// For example, if today's index is N, showing N hides the forward arrow, and showing N-5
		// or earlier hides the back arrow.
		int shownMonth = displayYear * 12 + displayMonth;
		if (shownMonth == curMonth) {
			rightButton.setVisibility(View.GONE);
			leftButton.setVisibility(View.VISIBLE);
		} else if (shownMonth <= curMonth - 5) {
			rightButton.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.VISIBLE);
		}
	}

	// 重置展示的日历月
	private void resetToMonthStart() {
		// Since iFirstDayOfWeek is MONDAY, DAY_OF_WEEK minus 2 gives Monday 0 through Saturday 5,
		// and Sunday's -1 becomes 6. The calendar then steps back to the Monday on or before the
		// 1st, and one more day. So if the 1st is a Wednesday, the first cell is the Sunday three
		// days earlier. The month and year are read before this shift.
		int iDay = 0;

		displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
		displayMonth = displayCalendar.get(Calendar.MONTH);
		displayYear = displayCalendar.get(Calendar.YEAR);

		// 获取当月第一天位于周几
		int iFirstDayOfWeek = Calendar.MONDAY;
		// 以周一为首日
		if (iFirstDayOfWeek == Calendar.MONDAY) {
			iDay = displayCalendar.get(Calendar.DAY_OF_WEEK) - 2;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		// 以周日为首日
		if (iFirstDayOfWeek == Calendar.SUNDAY) {
			iDay = displayCalendar.get(Calendar.DAY_OF_WEEK) - 1;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		displayCalendar.add(Calendar.DAY_OF_WEEK, -iDay);// 往前推，当月1号的前几天,获取到前一个月最后一周的日期
		displayCalendar.add(Calendar.DAY_OF_MONTH, -1);
	}

	/** 显示下一月 */
	private void showNextMonth() {
		// Month 11 wraps to 0 and the year advances. Day 1 is set before the month so that a
		// larger day number cannot roll the date into the following month when the month changes.
		displayMonth++;

		if (displayMonth == 12) {
			displayMonth = 0;
			displayYear += 1;
		}
		displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
		displayCalendar.set(Calendar.MONTH, displayMonth);
		displayCalendar.set(Calendar.YEAR, displayYear);
		refreshCalendar();
	}

	/** 显示上一月 */
	private void showPreviousMonth() {
		// Month 0 wraps to 11 and the year goes back by one; as in showNextMonth, the day is set
		// to 1 before the month.
		displayMonth--;

		if (displayMonth == -1) {
			displayMonth = 11;
			displayYear -= 1;
		}
		displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
		displayCalendar.set(Calendar.MONTH, displayMonth);
		displayCalendar.set(Calendar.YEAR, displayYear);
		refreshCalendar();
	}

	/** 日历上一页下一页 */
	public void viewOnClick(View view) {
		// While the progress bar shows a pending request, taps only show a toast instead of
		// changing the month.
		if (view == leftButton) {
			if (isShowProgressBar()) {
				showToast("正在查询请稍候...");
			} else {
				showPreviousMonth();
			}
		} else if (view == rightButton) {
			if (isShowProgressBar()) {
				showToast("正在查询请稍候...");
			} else {
				showNextMonth();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
