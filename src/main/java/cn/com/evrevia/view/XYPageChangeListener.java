package cn.com.evrevia.view;

import android.support.v4.view.ViewPager;

/**
 * xy的翻页监听器
 */
public interface XYPageChangeListener extends ViewPager.OnPageChangeListener {
}
