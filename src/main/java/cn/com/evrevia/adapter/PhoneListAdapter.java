/*
 * Lists a contact's phone numbers. Each row shows the number and a second line built from its
 * attribution, when present, followed by a kind label.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.model.PhoneInfo;

public class PhoneListAdapter extends XYBaseAdapter<PhoneInfo> {

	public PhoneListAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhoneViewHolder viewHolder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.contact_detail_phone, null);
			viewHolder = new PhoneViewHolder();
			viewHolder.numberText = (TextView) convertView.findViewById(R.id.contact_detail_telephone);
			viewHolder.belongingText = (TextView) convertView.findViewById(R.id.contact_detail_belonging);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (PhoneViewHolder) convertView.getTag();
		}
		PhoneInfo phoneInfo = data.get(position);
		viewHolder.numberText.setText(phoneInfo.number);
		
		String type = "";
		if (phoneInfo.attribution != null) {
			type = phoneInfo.attribution + " ";
		}
		// A number beginning with 0 is labelled as a landline whatever its type. Otherwise type 0
		// or 2 gives mobile, 1 home, 3 work and anything else unknown. For example, attribution X
		// with a number starting with 1 and type 3 yields X, a space, then the work label.
		if(phoneInfo.number.startsWith("0")){
			type += "固话";
		}else{
			switch (phoneInfo.type) {
				case 0 :
				case 2 :
					type += "手机";
					break;
				case 1 :
					type += "住宅";
					break;
				case 3 :
					type += "工作";
					break;
				default:
					type += "未知";
					break;
			}
		}
		viewHolder.belongingText.setText(type);
		return convertView;
	}
	
	final static class PhoneViewHolder {
		private TextView numberText;
		private TextView belongingText;
	}

}
