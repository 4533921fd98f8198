/*
 * Binds each hot-search entry to a row that shows its word and an icon. The icon is shown only for
 * entries whose topIndex is below 4 and whose word BaiDuTopManager does not report as a contained
 * keyword. Rows are recycled through a holder kept in the view's tag, and they are inflated from
 * the resource id passed to the constructor, using the parent class's inflater.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.model.BaiDuTopModel;
import cn.com.evrevia.service2.BaiDuTopManager;
import cn.com.evrevia.util.Logger2;

import java.util.List;

/**
 * 热门搜索adapter
 */
public class BaiDuTopAdapter extends ClickableArrayAdapter<BaiDuTopModel.BaiDuTopBean> {
	private class BaiDuTopViewHolder {
		public TextView text;
		public ImageView icon;

		public BaiDuTopViewHolder(View v) {
			text = (TextView) v.findViewById(R.id.textView);
			icon = (ImageView) v.findViewById(R.id.imageView);
		}
	}

	public BaiDuTopAdapter(Context context, int textViewResourceId, List<BaiDuTopModel.BaiDuTopBean> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaiDuTopViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(resource, null);
			holder = new BaiDuTopViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BaiDuTopViewHolder) convertView.getTag();
		}
		BaiDuTopModel.BaiDuTopBean item = getItem(position);
		holder.text.setText(item.word);
		// The visibility is set on every bind because a recycled row may still carry the last
		// row's icon state. For example, topIndex 3 with an unknown word gives VISIBLE, while
		// topIndex 4 gives GONE whatever the word is.
		holder.icon.setVisibility(item.topIndex < 4 && !BaiDuTopManager.getInstance().containsKeyword(item.word) ? View.VISIBLE : View.GONE);
		Logger2.getInstance().debug("item.topIndex:" + item.topIndex);
		return convertView;
	}
}
