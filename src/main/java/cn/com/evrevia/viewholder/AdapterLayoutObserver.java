/*
 * Fills a LinearLayout with one new view per adapter item, discarding the old ones, so items show
 * without a ListView; the constructor passes itself to the adapter through setFooter.
 */
package cn.com.evrevia.viewholder;

import android.database.DataSetObserver;
import android.widget.LinearLayout;

import cn.com.evrevia.adapter.CommentAdapter;

public class AdapterLayoutObserver extends DataSetObserver {
	private LinearLayout layout;
	private CommentAdapter adapter;

	public AdapterLayoutObserver(LinearLayout layout, CommentAdapter adapter) {
		this.layout = layout;
		this.adapter = adapter;
		adapter.setFooter(this);
	}

	public void rebuildViews() {
		layout.removeAllViews();
		for (int i=0; i<adapter.getCount(); i++) {
			layout.addView(adapter.getView(i, null, layout));
		}
	}
}
