/*
 * Builds one HomeTabNewsChildFragment page per entry of the static HomeTabNewsFragment.mNewsTitles
 * list. Each page receives its entry as the "NewsTitle" argument and the entry's name as its tab
 * title. The count and titles are read from that shared list on every call, so it must be filled
 * before the pager asks for pages.
 */
package cn.com.evrevia.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.evrevia.fragment.HomeTabNewsChildFragment;
import cn.com.evrevia.fragment.HomeTabNewsFragment;

public class NewsTabPagerAdapter extends FragmentPagerAdapter {

	public NewsTabPagerAdapter(FragmentManager fm) {
		super(fm);

	}

	@Override
	public Fragment getItem(int arg0) {
		Bundle bundle = new Bundle();
		// The title entry is passed as a Serializable argument, so the child fragment reads it
		// back from its arguments rather than from the shared list.
		bundle.putSerializable("NewsTitle", HomeTabNewsFragment.mNewsTitles.get(arg0));

		Fragment fragement = new HomeTabNewsChildFragment();
		fragement.setArguments(bundle);
		return fragement;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return HomeTabNewsFragment.mNewsTitles.get(position).name;
	}

	@Override
	public int getCount() {
		return HomeTabNewsFragment.mNewsTitles.size();
	}
}
