/*
 * Renders call-log rows for a list, each showing an entry's date string, duration string and a
 * source label. Recycled row views carry their holder as a tag, so the three child lookups run
 * only when a row is first inflated.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.model.CallLogInfo;

public class CallLogListAdapter extends XYBaseAdapter<CallLogInfo> {

	private int layoutId = R.layout.contact_detail_calllog;
	
	public CallLogListAdapter(Context mContext) {
		super(mContext);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CallLogViewHolder viewHolder = null;
		// Only a fresh inflation builds the holder. The cast in the else branch therefore relies
		// on every recycled row having been made by this method.
		if(convertView == null){
			convertView = inflater.inflate(layoutId, null);
			viewHolder = new CallLogViewHolder();
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.contact_detail_callog_time);
			viewHolder.sourceText = (TextView) convertView.findViewById(R.id.contact_detail_callog_source);
			viewHolder.durationText = (TextView) convertView.findViewById(R.id.contact_detail_callog_duration);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (CallLogViewHolder) convertView.getTag();
		}
		CallLogInfo callLogInfo = data.get(position);
		viewHolder.timeText.setText(callLogInfo.dateStr);
		viewHolder.durationText.setText(callLogInfo.durationStr);
		// A type of -1 is labelled with the app name, and every other type value gets the phone
		// label.
		if(callLogInfo.type == -1){
			//对讲通话
			viewHolder.sourceText.setText(R.string.app_name);
		}else{
			//手机通话
			viewHolder.sourceText.setText(R.string.phone);
		}
		return convertView;
	}

	final static class CallLogViewHolder {
		private TextView timeText;
		private TextView sourceText;
		private TextView durationText;
	}

}
