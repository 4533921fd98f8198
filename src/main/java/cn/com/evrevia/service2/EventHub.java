/*
 * Holds one lazily created EventBus instance, separate from the library's default bus, plus the
 * event classes posted on it: activity results, ViewPager page changes, touches tagged with an
 * index, and news title selections. The event classes are plain public-field holders with no
 * behaviour beyond toString.
 */
package cn.com.evrevia.service2;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import cn.com.evrevia.fragment.HomeTabNewsFragment;

public class EventHub {
	private static EventHub instance;
	private de.greenrobot.event.EventBus eventBus; 
	
	public static class IntentResultEvent {
		public String className;
		public int requestCode;
		public int resultCode;
		public Intent data;
		public int extra;

		/**
		 * Delegates with an empty class name and null data; no constructor sets extra, so it stays
		 * 0 until assigned.
		 */
		public IntentResultEvent(int requestCode, int resultCode) {
			this("", requestCode, resultCode, null);
		}
		
		public IntentResultEvent(String className, int requestCode, int resultCode, Intent data) {
			this.className = className;
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}
		
		@Override
		public String toString() {
			return "IntentResult [className=" + className + ", requestCode="
					+ requestCode + ", resultCode=" + resultCode + ", data="
					+ data + "]";
		}
	}
	
	public static class ViewPagerChangeEvent {
		public ViewPager viewPager;
		public int position;
		public ViewPagerChangeEvent(int position, ViewPager viewPager) {
			this.position = position;
			this.viewPager = viewPager;
		}
		
		@Override
		public String toString() {
			return "ViewPagerChange [position=" + position + ", viewPager="
					+ viewPager + "]";
		}
	}

	public static class TouchEvent {
		public int index;
		public MotionEvent event;
		
		public TouchEvent(int index, MotionEvent event) {
			this.index = index;
			this.event = event;
		}
	}
	
	public static class NewsTitleEvent {
		public HomeTabNewsFragment.NewsTitle title;
		
		public NewsTitleEvent(HomeTabNewsFragment.NewsTitle title) {
			this.title = title;
		}
	}

	private EventHub() {
		eventBus = new de.greenrobot.event.EventBus();
	}

	/**
	 * Subscribers must register on this bus, not EventBus.getDefault(), to receive events posted
	 * here.
	 */
	public de.greenrobot.event.EventBus getEventBus() {
		return eventBus;
	}

	/**
	 * The first call creates the hub and its bus; later calls return the same one.
	 */
	public static EventHub getInstance() {
		if (instance == null) {
			instance = new EventHub();
		}
		return instance;
	}
}
