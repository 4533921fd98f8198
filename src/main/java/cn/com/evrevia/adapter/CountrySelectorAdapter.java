/*
 * Backs a country picker list that mixes section header rows with selectable country rows. Each
 * PinyinString reports whether it is a header, and that one flag decides the enabled state, the
 * view type and which layout is inflated. Both layouts are read through the same text1 id, so one
 * holder type serves both kinds of row.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.model.PinyinString;

/**
 * 搜索国家列表的适配器
 *
 */
public class CountrySelectorAdapter extends XYBaseAdapter<PinyinString> {
	
	public CountrySelectorAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public boolean isEnabled(int position) {
		// 获得当前的 object
		PinyinString object = data.get(position);
		if (object.isHeader()) { // 如果是 Header 的, 返回 false 意味着整个 item 将不会被选中
			return false;
		}
		return true;
	}
	
	@Override
	public int getItemViewType(int position) {
		// 获得当前的 object
		PinyinString object = data.get(position);
		// 对于不同的 item 类型返回不同的值
		return object.isHeader() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		// 总共有多少种不同类型的 item
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView hands back recycled views only for the same view type, so a header row never
		// receives a content layout. This depends on getViewTypeCount reporting 2 and on types
		// staying 0 or 1.
		int viewType = getItemViewType(position);
		CountryViewHolder viewHolder = null;
		if(convertView == null){
			// 这里通过当前的 item 类型加载不同的布局
			switch (viewType) {
			case 0:
				convertView = inflater.inflate(R.layout.country_item_title, null);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.country_item_content, null);
				break;
			}
			
			viewHolder = new CountryViewHolder();
			viewHolder.nameText =  (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (CountryViewHolder) convertView.getTag();
		}
		
		
		PinyinString country = data.get(position);
		viewHolder.nameText.setText(country.getName());
		return convertView;
	}
	
	final static class CountryViewHolder {
		private TextView nameText;
	}

}
