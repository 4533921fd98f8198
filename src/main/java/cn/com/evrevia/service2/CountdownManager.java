package cn.com.evrevia.service2;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证码重发倒计时. One countdown per phone number, kept here so it goes on while the code screen
 * is closed and reopened. Ticks run on the main thread once a second.
 */
public class CountdownManager {
	/** 重发间隔（秒） */
	private static final int COUNT_SECONDS = 60;

	private static CountdownManager instance;

	private Handler handler;
	private Map<String, Integer> counts;
	private Map<String, CountdownListener> listeners;
	private Map<String, Runnable> tickers;

	public interface CountdownListener {
		void onTick(int countDown);
	}

	private CountdownManager() {
		handler = new Handler(Looper.getMainLooper());
		counts = new HashMap<String, Integer>();
		listeners = new HashMap<String, CountdownListener>();
		tickers = new HashMap<String, Runnable>();
	}

	public static CountdownManager getInstance() {
		if (instance == null) {
			instance = new CountdownManager();
		}
		return instance;
	}

	/**
	 * 重新计时 (a new code was sent to this number).
	 */
	public void resetCount(String phone) {
		counts.put(phone, COUNT_SECONDS);
	}

	/**
	 * Seconds left for this number; a number never counted starts from the full interval.
	 */
	public int getInitialCount(String phone) {
		Integer count = counts.get(phone);
		return count == null ? COUNT_SECONDS : count;
	}

	public void setListener(String phone, CountdownListener listener) {
		listeners.put(phone, listener);
	}

	/**
	 * Starts counting down for this number, unless it is already counting; either way the
	 * listener gets the following ticks. At 0 it gets onTick(0) and the countdown stops.
	 */
	public void startCountdown(final String phone, CountdownListener listener) {
		setListener(phone, listener);
		if (!counts.containsKey(phone)) {
			counts.put(phone, COUNT_SECONDS);
		}
		if (tickers.containsKey(phone)) {
			return;
		}
		if (counts.get(phone) <= 0) {
			listener.onTick(0);
			return;
		}
		Runnable ticker = new Runnable() {
			@Override
			public void run() {
				int count = counts.get(phone) - 1;
				counts.put(phone, count);
				if (count <= 0) {
					tickers.remove(phone);
				} else {
					handler.postDelayed(this, 1000);
				}
				CountdownListener current = listeners.get(phone);
				if (current != null) {
					current.onTick(count);
				}
			}
		};
		tickers.put(phone, ticker);
		handler.postDelayed(ticker, 1000);
	}
}
