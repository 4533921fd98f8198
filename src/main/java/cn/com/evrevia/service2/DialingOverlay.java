/*
 * Shows a call-status panel as a system overlay window and runs an on-screen call timer. show must
 * run first: it inflates the layout, adds it to the WindowManager and injects the annotated view
 * fields that updateCallInfo and startCall then use. startCall starts a repeating one-second
 * Handler tick that formats the elapsed time. dismiss removes the window, and resetState stops the
 * tick and clears the number, flag and counters, so the next show starts from zero.
 */
package cn.com.evrevia.service2;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.util.EmptyUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class DialingOverlay {
	private static DialingOverlay instance;
	private Context context;
	private String calledNumber;
	private boolean callable;

	private View overlayView;
	@ViewInject(R.id.mCloseImage)
	private ImageView closeImage;
	@ViewInject(R.id.mNumberText)
	private TextView numberText;
	@ViewInject(R.id.mNumberLine)
	private View numberLine;
	@ViewInject(R.id.mCallStateText)
	private TextView callStateText;
	@ViewInject(R.id.mTimeText)
	private TextView timeText;
	
	private int seconds = 0;
	private int minutes = 0;
	private int hours = 0;
	/**
	 * Each message adds one second, carries into minutes and hours, writes the text, and posts the
	 * next message one second later, so it keeps ticking until message 0 is removed. Hours appear
	 * only when non-zero: 5 minutes 9 seconds reads 05:09, and 1 hour 2 minutes 3 seconds reads
	 * 01:02:03.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			StringBuffer timer = new StringBuffer();
			seconds++;
			if (seconds >= 60) {
				minutes++;
				seconds = 0;
			}
			if (minutes >= 60) {
				hours++;
				minutes = 0;
			}
			if (hours != 0) {
				if (hours < 10) {
					timer.append(0);
				}
				timer.append(hours);
				timer.append(":");
			}
			if (minutes < 10) {
				timer.append(0);
			}
			timer.append(minutes);
			timer.append(":");
			if (seconds < 10) {
				timer.append(0);
			}
			timer.append(seconds);
			timeText.setText(timer.toString());
			sendEmptyMessageDelayed(0, 1000);
		}
	};

	private DialingOverlay() {
	}

	public static DialingOverlay getInstance() {
		if (instance == null) {
			instance = new DialingOverlay();
		}
		return instance;
	}

	public void setCallable(boolean isCan) {
		this.callable = isCan;
	}

	public boolean isCallable() {
		return callable;
	}

	public void setCalledNumber(String calledNumber) {
		this.calledNumber = calledNumber;
	}

	public String getCalledNumber() {
		return calledNumber;
	}
	
	public void show(Context context) {
		// Only one overlay exists at a time; a second call while it is shown does nothing.
		if (overlayView != null) {
			return;
		}
		this.context = context.getApplicationContext();
		WindowManager mWindowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		LayoutParams params = new LayoutParams();
		params.type = LayoutParams.TYPE_PHONE;
		// Not focusable, so key input still goes to the window underneath.
		params.flags |= (LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_TRANSLUCENT_STATUS | LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		params.format = PixelFormat.TRANSLUCENT;
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.LEFT + Gravity.TOP;
		params.x = 0;
		params.y = 0;
		overlayView = View.inflate(context, R.layout.dialing_overly, null);
		mWindowManager.addView(overlayView, params);
		
		// Must follow inflating, since ViewUtils fills the annotated fields from overlayView.
		injectViews();
	}
	
	public void updateCallInfo(String number, String state, String time) {
		numberText.setText(number);
		callStateText.setText(state);
		// An empty time hides the number, divider and time, leaving only the state text.
		if (EmptyUtils.isEmpty(time)) {
			numberText.setVisibility(View.GONE);
			numberLine.setVisibility(View.GONE);
			timeText.setVisibility(View.GONE);
		} else {
			numberText.setVisibility(View.VISIBLE);
			numberLine.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.VISIBLE);
			timeText.setText(time);
		}
	}
	
	public void startCall(String number, String state) {
		this.numberText.setVisibility(View.VISIBLE);
		numberLine.setVisibility(View.VISIBLE);
		timeText.setVisibility(View.VISIBLE);
		this.numberText.setText(number);
		this.callStateText.setText(state);
		// Clearing the pending tick first keeps a repeated call from running two timers. The
		// counters are not zeroed here, so they continue from their current values.
		timerHandler.removeMessages(0);
		timerHandler.sendEmptyMessage(0);
	}

	private void injectViews() {
		ViewUtils.inject(this, overlayView);
		closeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(context);
			}});
	}

	public void dismiss(Context context) {
		if (overlayView != null && context != null) {
			WindowManager mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			mWindowManager.removeView(overlayView);
			resetState();
		}
	}

	private void resetState() {
		timerHandler.removeMessages(0);
		overlayView = null;
		calledNumber = null;
		callable = false;
		seconds = 0;
		minutes = 0;
		hours = 0;
	}
}
