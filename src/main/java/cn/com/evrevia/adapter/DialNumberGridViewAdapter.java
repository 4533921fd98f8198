/*
 * Fills a dial-pad grid in which each cell is a single image whose drawable resource comes from
 * the DialNumber at that position. Recycled cells keep their ImageView in a tag holder, so each
 * bind only resets the image resource.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.evrevia.R;
import cn.com.evrevia.model.DialNumber;

public class DialNumberGridViewAdapter extends XYBaseAdapter<DialNumber>{
	
	public DialNumberGridViewAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DialNumberViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new DialNumberViewHolder();
			convertView = inflater.inflate(R.layout.dial_gridview_item, null);
			viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.dial_gridview_item_img);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (DialNumberViewHolder) convertView.getTag();
		}
		viewHolder.iconImage.setImageResource(data.get(position).resId);
		return convertView;
	}

	final static class DialNumberViewHolder {
		private ImageView iconImage;
	}

}
