/*
 * Base for list screens that load data page by page. It inflates a layout with a ListView, an
 * empty-state text and a retry widget, attaches a progress footer, and asks the subclass for the
 * adapter and for each load. A scroll listener calls loadData when the last row is visible, the
 * total record count is known, more pages remain and isFinish is true.
 */
package cn.com.evrevia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.evrevia.R;

public abstract class LoaderListViewBaseFragment<T extends ListAdapter> extends ChildBaseFragment implements AdapterView.OnItemClickListener {
	protected boolean isFinish;
	protected int recordCount, pageSize, pageNo;
	protected TextView nodataTextView, footerTextView;
	protected View footerView;
	protected View retryView;
	protected T adapter;
	protected ListView mListView;
	protected boolean isLoadFinish = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paging starts at page 0 with 15 rows per page; recordCount -1 marks the total as
		// unknown, which blocks scroll loading, and isFinish true lets a load start.
		pageNo = 0;
		pageSize = 15;
		recordCount = -1;
		isFinish = true;
	}

	protected int getLayoutId() {
		return R.layout.fragment_user_bill;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// Any layout returned by getLayoutId must contain the list, no-data text and retry ids
		// looked up below.
		View view = inflater.inflate(getLayoutId(), null);

		mListView = (ListView) view.findViewById(R.id.activity_userbill_listview);
		nodataTextView = (TextView) view.findViewById(R.id.activity_userbill_nodata);
		footerView = inflater.inflate(R.layout.listview_footer, null);
		footerTextView = (TextView) footerView.findViewById(R.id.listview_footer_progress_text);

		retryView = view.findViewById(R.id.retry_widget_linear);
		retryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footer is added back before retrying so progress shows during the load.
				mListView.addFooterView(footerView);
				loadData();
			}
		});

		// Added before setAdapter; on older platform versions ListView accepts footers only before
		// the adapter is set.
		mListView.addFooterView(footerView);
		// Subclasses must assign the adapter field here, since it is set on the list right after.
		onCreateAdapter(inflater);

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new ScrollListener());
		return view;
	}

	protected abstract void onCreateAdapter(LayoutInflater inflater);

	protected abstract void loadData();

	private class ScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			int dataCount = totalItemCount;
			int lastPostion = mListView.getLastVisiblePosition();
			// totalItemCount includes the footer, so this holds once the last row, footer
			// included, is visible.
			if (dataCount > 0 && (lastPostion + 1) == dataCount) {
				// Ceiling division: 31 records at 15 per page gives 2 + 1 = 3 pages, so loading
				// continues while pageNo is below 3.
				int pageCount = recordCount / pageSize + (recordCount % pageSize == 0 ? 0 : 1);
				if (recordCount != -1 && pageCount > pageNo && isFinish) {
					// 如果有更多数据
					mListView.addFooterView(footerView);
					loadData();
				}
			}
		}
	}
}
