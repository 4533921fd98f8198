/*
 * Lists invite records, copying each record's phone, money and creation-time values into three
 * text views of a row. Rows are recycled with their child views cached in a holder kept as the
 * row's tag, so each bind only sets text.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.httpitf.ShareInfoRsp;

public class InviteRecordAdapter extends XYBaseAdapter<ShareInfoRsp.Info> {

	public InviteRecordAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InviteRecordViewHolder viewHolder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.invite_record_item, null);
			viewHolder = new InviteRecordViewHolder();
			viewHolder.phoneText = (TextView) convertView.findViewById(R.id.invite_record_item_phone);
			viewHolder.moneyText = (TextView) convertView.findViewById(R.id.invite_record_item_money);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.invite_record_item_time);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (InviteRecordViewHolder) convertView.getTag();
		}
		// Every bind overwrites all three fields, so nothing from the record a recycled row showed
		// earlier survives.
		ShareInfoRsp.Info info = data.get(position);
		viewHolder.phoneText.setText(info.phone);
		viewHolder.moneyText.setText(info.money);
		viewHolder.timeText.setText(info.createtime);
		return convertView;
	}

	final static class InviteRecordViewHolder {
		private TextView phoneText;
		private TextView moneyText;
		private TextView timeText;
	}

}
