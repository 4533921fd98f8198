package cn.com.evrevia.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.adapter.AlphabetIndexable;
import cn.com.evrevia.view.SlideBar;

/**
 * Base of the contact lists: a list with an alphabet slide bar and a search field. Subclasses set
 * editText before calling init(view), create the adapter and answer each edit in searchData.
 * query_id holds the loader id of the list on screen.
 */
public abstract class CursorBaseFragment<A extends BaseAdapter> extends BaseFragment {
	protected A adapter;
	protected ListView listView;
	protected SlideBar mSlideBar;
	protected View frameLayout;
	protected EditText editText;
	protected String mSearchTerm;
	protected int query_id;

	/**
	 * Binds the list, the frame and the slide bar (the slide bar may be missing from the layout),
	 * and passes every change of editText to searchData.
	 */
	protected void init(View view) {
		listView = (ListView) view.findViewById(R.id.activity_country_listview);
		frameLayout = view.findViewById(R.id.activity_country_framelayout);
		mSlideBar = (SlideBar) view.findViewById(R.id.activity_country_slideBar);

		if (mSlideBar != null) {
			mSlideBar.setTextView((TextView) view.findViewById(R.id.activity_country_dialog));
			// A touched letter scrolls the list to the first row of its section, when there is one.
			mSlideBar.setOnTouchingLetterChangedListener(new SlideBar.OnTouchingLetterChangedListener() {
				@Override
				public void onTouchingLetterChanged(String s, int index) {
					if (adapter instanceof AlphabetIndexable && listView.getAdapter() == adapter) {
						int position = ((AlphabetIndexable) adapter).getPositionForSection(s.charAt(0));
						if (position != -1) {
							listView.setSelection(position);
						}
					}
				}
			});
			// The letter of the first visible row is highlighted while the list scrolls.
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (adapter instanceof AlphabetIndexable && listView.getAdapter() == adapter && firstVisibleItem < adapter.getCount()) {
						mSlideBar.setSelect((char) ((AlphabetIndexable) adapter).getSectionForPosition(firstVisibleItem));
					}
				}
			});
		}

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				searchData(s.toString());
			}
		});
	}

	/**
	 * Called with the search field's text after every change; an empty text ends the search.
	 */
	protected abstract boolean searchData(String search);
}
