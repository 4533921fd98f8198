/*
 * Draws the cells of a sign-in calendar grid, where each SignInCalendarModel fully describes its
 * cell's look. The model supplies the main text and remark with optional colours, padding for the
 * root layout and a background colour for the inner group.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.model.SignInCalendarModel;

public class SignInCalendarAdapter extends XYBaseAdapter<SignInCalendarModel> {

	public SignInCalendarAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SignInCalendarViewHolder viewHolder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.calendar_item, null);
			viewHolder = new SignInCalendarViewHolder();
			viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.calendar_item_root);
			viewHolder.groupLayout = (RelativeLayout) convertView.findViewById(R.id.calendar_item_group);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.calendar_item_text);
			viewHolder.remarkView = (TextView) convertView.findViewById(R.id.calendar_item_remark);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (SignInCalendarViewHolder) convertView.getTag();
		}
		SignInCalendarModel mSignInCalendarModel = data.get(position);
		viewHolder.textView.setText(mSignInCalendarModel.text);
		// A colour of 0 counts as not set, and the text keeps its current colour. On a recycled
		// cell, that may be the colour of the cell shown there before.
		if(mSignInCalendarModel.textColor != 0){
			viewHolder.textView.setTextColor(mSignInCalendarModel.textColor);
		}
		viewHolder.remarkView.setText(mSignInCalendarModel.remark);
		if(mSignInCalendarModel.remarkColor != 0){
			viewHolder.remarkView.setTextColor(mSignInCalendarModel.remarkColor);
		}
		// Padding and background are applied on every bind, so a model with zero values clears
		// whatever a recycled cell had. A backgroundColor of 0 gives a transparent background.
		viewHolder.rootLayout.setPadding(mSignInCalendarModel.paddingleft, 
				mSignInCalendarModel.paddingTop, mSignInCalendarModel.paddingRight, mSignInCalendarModel.paddingBottom);
		
		viewHolder.groupLayout.setBackgroundColor(mSignInCalendarModel.backgroundColor);
		
		return convertView;
	}

	final static class SignInCalendarViewHolder {
		private RelativeLayout rootLayout;
		private RelativeLayout groupLayout;
		private TextView textView;
		private TextView remarkView;
	}

}
