/*
 * Serves a fixed list of fragments to a ViewPager, one page per list entry. The caller's list is
 * stored as given, so a null list yields zero pages and later changes to that list change what
 * getItem returns.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private Context context;

	public FragmentListPagerAdapter(Context mContext, FragmentManager fm, List<Fragment> list) {
		super(fm);
		context = mContext;
		fragments = list;
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
}
