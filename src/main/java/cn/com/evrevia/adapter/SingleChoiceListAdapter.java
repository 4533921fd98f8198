/*
 * Shows pop-menu entries as a single-choice list. The adapter holds the chosen position, and
 * getView sets each bound item's selected flag from it and draws the matching on or off icon. As a
 * result, the selection shown follows setSelectedPosition, not any flag already set on the items.
 * Blank text lines are hidden.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.popmenu.EGMultiListPopMenu;
import cn.com.evrevia.util.EmptyUtils;

import java.util.List;

public class SingleChoiceListAdapter extends ArrayAdapter<EGMultiListPopMenu.SimpleMultiItem> {
	/**
	 * -1 means nothing is selected.
	 */
	private int selectedPosition = -1;
	/**
	 * Layout inflated for each new row.
	 */
	private int layoutResId;

	public SingleChoiceListAdapter(Context context, int resource, List<EGMultiListPopMenu.SimpleMultiItem> objects) {
		super(context, resource, objects);
		layoutResId = resource;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
	     SingleChoiceViewHolder viewHolder;
		if(convertView == null) {
			convertView=View.inflate(getContext(), layoutResId, null);
			viewHolder = new SingleChoiceViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SingleChoiceViewHolder) convertView.getTag();
		}
		
		EGMultiListPopMenu.SimpleMultiItem item = getItem(position);
		// The flag is overwritten on every bind, so it becomes true only when this position equals
		// selectedPosition, whatever value was set on the item before.
		item.selected = (position == selectedPosition);
		viewHolder.icon.setImageResource(item.selected ? item.selectOnRes : item.selectOffRes);
		
		viewHolder.largeText.setVisibility(EmptyUtils.isBlank(item.largeText) ? View.GONE : View.VISIBLE);
		viewHolder.largeText.setText(item.largeText);
		
		viewHolder.smallText.setVisibility(EmptyUtils.isBlank(item.smallText) ? View.GONE : View.VISIBLE);
		viewHolder.smallText.setText(item.smallText);
		
		return convertView;
	}
	
	
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		// Redraws the visible rows, so the previous choice loses its on icon and the new one gets
		// it.
		this.notifyDataSetChanged();
	}
	
	public int getSelectedPosition() {
		return this.selectedPosition;
	}
	
	/**
	 * Caches the three row views so recycled rows do not need findViewById again.
	 */
	private static class SingleChoiceViewHolder {
		public ImageView icon;
		public TextView largeText;
		public TextView smallText;
		public SingleChoiceViewHolder(View convertView) {
			icon = (ImageView)convertView.findViewById(R.id.egPopmenuMultiListItemImage);
			largeText = (TextView)convertView.findViewById(R.id.egPopmenuMultiListItemLargeText);
			smallText = (TextView)convertView.findViewById(R.id.egPopmenuMultiListItemSmallText);
		}
	}
}
