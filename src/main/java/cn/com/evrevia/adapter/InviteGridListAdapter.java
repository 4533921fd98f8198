/*
 * Fills a grid of invite options, each cell showing a logo image and a text label from a
 * ShareGridItem. Cell views are recycled through a holder stored as the view's tag.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.model.ShareGridItem;

public class InviteGridListAdapter extends XYBaseAdapter<ShareGridItem> {

	public InviteGridListAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InviteGridViewHolder viewHolder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.inviteway_gridview_item, null);
			viewHolder = new InviteGridViewHolder();
			viewHolder.logoImage = (ImageView) convertView.findViewById(R.id.inviteway_gridview_item_logo);
			viewHolder.labelText = (TextView) convertView.findViewById(R.id.inviteway_gridview_item_label);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (InviteGridViewHolder) convertView.getTag();
		}
		ShareGridItem shareGridItem = data.get(position);
		// A logo of 0 means no resource and a null label means no text, and in either case the
		// setter is skipped. A recycled cell then keeps the logo or label of the item it showed
		// before.
		if(shareGridItem.logo != 0){
			viewHolder.logoImage.setImageResource(shareGridItem.logo);
		}
		if(shareGridItem.label != null){
			viewHolder.labelText.setText(shareGridItem.label);
		}
		return convertView;
	}

	final static class InviteGridViewHolder {
		private ImageView logoImage;
		private TextView labelText;
	}

}
