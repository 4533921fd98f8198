/*
 * Draws call-log rows straight from a Cursor. newView inflates the two-line layout, and bindView
 * builds a CallsInfo from the cursor's current row to fill in the date, number, SIM slot badge,
 * call icon and a status text. getCallsInfo reads one row at any position without moving the
 * cursor position the adapter is binding from.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.callog.CallsInfo;
import cn.com.evrevia.sim.SimCardManager;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.EmptyUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CallLogAdapter extends CursorAdapter {

	public CallLogAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View rootView = LayoutInflater.from(context).inflate(R.layout.adapter_simple_list_item2, parent, false);
		return rootView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// A new holder is built on every bind instead of being cached in the view's tag, so the
		// annotation injection runs again for each row shown.
		CallLogViewHolder holder = new CallLogViewHolder(view);
		CallsInfo callsInfo = new CallsInfo(cursor);

		String dataStr = AppUtils.formatMessageDate(callsInfo.date);
		// A date that formats to empty hides the large text rather than leaving a blank line.
		holder.largeText.setVisibility(EmptyUtils.isEmpty(dataStr) ? View.GONE : View.VISIBLE);
		holder.largeText.setText(dataStr);

		holder.smallText.setVisibility(EmptyUtils.isEmpty(callsInfo.number) ? View.GONE : View.VISIBLE);
		holder.smallText.setText(callsInfo.number);

		// SIM slot badge
		switch (SimCardManager.getInstance().getSlotId(callsInfo.getSimId())) {
		// Slot ids other than 0 to 2 show no badge.
		case 0:
			holder.smallImage2.setImageResource(R.drawable.sim_callog_0);
			break;
		case 1:
			holder.smallImage2.setImageResource(R.drawable.sim_callog_1);
			break;
		case 2:
			holder.smallImage2.setImageResource(R.drawable.sim_callog_2);
			break;
		default:
			// Views are recycled, so the badge must be cleared here or a row would keep the badge
			// of the call it showed before.
			holder.smallImage2.setImageDrawable(null);
			break;
		}

		// call type: 3 missed, 1 incoming, 2 outgoing, -1 unknown
		if (callsInfo.type == 3) {
			// Only missed calls turn the number red. Every other branch resets the colour because
			// the recycled view may still be red.
			holder.smallText.setTextColor(mContext.getResources().getColor(R.color.red));
			holder.smallImage.setImageResource(R.drawable.dialer_ic_call_log_header_missed_call);
			holder.smallRightText.setText("未接通");
		} else if (callsInfo.type == 1) {
			holder.smallText.setTextColor(mContext.getResources().getColor(R.color.list_text_small_color));
			holder.smallImage.setImageResource(R.drawable.dialer_ic_call_log_header_incoming_call);
			// A duration of zero or less shows "未接通" even for a call logged as incoming. For
			// example, a duration of 35 instead shows "呼入" followed by the formatted duration.
			if (callsInfo.duration <= 0) {
				holder.smallRightText.setText("未接通");
			} else {
				holder.smallRightText.setText("呼入" + AppUtils.formatDuration(callsInfo.duration, false));
			}
		} else if (callsInfo.type == 2) {
			holder.smallText.setTextColor(mContext.getResources().getColor(R.color.list_text_small_color));
			holder.smallImage.setImageResource(R.drawable.dialer_ic_call_log_header_outgoing_call);
			if (callsInfo.duration <= 0) {
				holder.smallRightText.setText("未接通");
			} else {
				holder.smallRightText.setText("呼出" + AppUtils.formatDuration(callsInfo.duration, false));
			}
		} else if (callsInfo.type == -1) {
			holder.smallText.setTextColor(mContext.getResources().getColor(R.color.list_text_small_color));
			// Type -1 is drawn exactly like an outgoing call, with the same icon and the "呼出"
			// prefix.
			holder.smallImage.setImageResource(R.drawable.dialer_ic_call_log_header_outgoing_call);
			if (callsInfo.duration <= 0) {
				holder.smallRightText.setText("未接通");
			} else {
				holder.smallRightText.setText("呼出" + AppUtils.formatDuration(callsInfo.duration, false));
			}
		} else {
			// Any other type value, for example 5, gets the incoming icon and the fixed text "挂断",
			// and no duration is shown.
			holder.smallText.setTextColor(mContext.getResources().getColor(R.color.list_text_small_color));
			holder.smallImage.setImageResource(R.drawable.dialer_ic_call_log_header_incoming_call);
			holder.smallRightText.setText("挂断");
		}
	}

	/**
	 * Returns null when position is outside 0 to count-1. For example, with 5 rows, position 5
	 * gives null.
	 */
	public CallsInfo getCallsInfo(int position) {
		CallsInfo info = null;
		if (position >= 0 && position < getCursor().getCount()) {
			
			// The current position is saved and restored so that reading another row does not
			// shift the cursor that bindView or the list depends on.
			int oldPos = getCursor().getPosition();
			getCursor().moveToPosition(position);
			info = new CallsInfo(getCursor());
			getCursor().moveToPosition(oldPos);
		}
		return info;
	}

	public static class CallLogViewHolder {
		@ViewInject(R.id.simpleLargeText)
		public TextView largeText;
		@ViewInject(R.id.simpleSmallText)
		public TextView smallText;
		@ViewInject(R.id.simpleSmallRightText)
		public TextView smallRightText;
		@ViewInject(R.id.simpleSmallImage)
		public ImageView smallImage;
		@ViewInject(R.id.simpleSmallImage2)
		public ImageView smallImage2;

		public CallLogViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
}
