/*
 * Lists bill records from UserBillRsp.Info and starts with an empty list, so add and addAll work
 * before setData is called. Type "1" rows show the note and amount in green with the detail line
 * hidden. Type "2" rows show "通话" with the phone number as the detail and the time length in
 * black. Every row shows the record's time.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.httpitf.UserBillRsp;

import java.util.ArrayList;

public class UserBillAdapter extends XYBaseAdapter<UserBillRsp.Info> {
    /**
     * Both colours are resolved once here, not on every row bind.
     */
    int greenColor;
    int blackColor;

    public UserBillAdapter(Context mContext) {
        super(mContext);
        data = new ArrayList<UserBillRsp.Info>();
        greenColor = mContext.getResources().getColor(R.color.talk_home_top_green);
        blackColor = mContext.getResources().getColor(R.color.black);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UserBillViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.userbill_list_item, null);
            viewHolder = new UserBillViewHolder();
            viewHolder.typeName = (TextView) convertView.findViewById(R.id.userbill_item_typename);
            viewHolder.typeDetail = (TextView) convertView.findViewById(R.id.userbill_item_typedetail);
            viewHolder.time = (TextView) convertView.findViewById(R.id.userbill_item_time);
            viewHolder.money = (TextView) convertView.findViewById(R.id.userbill_item_money);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserBillViewHolder) convertView.getTag();
        }

        UserBillRsp.Info info = data.get(position);
        // The type must not be null, since equals is called on it. Any type other than "1" or "2"
        // updates only the time, and the other texts keep what the recycled view last showed.
        if (info.type.equals("1")) {
            viewHolder.typeName.setText(info.note);
            // The detail line is hidden here and shown again for type "2", because recycled views
            // can move between the two types.
            viewHolder.typeDetail.setVisibility(View.GONE);
            viewHolder.money.setTextColor(greenColor);
            viewHolder.money.setText(info.amount);
        } else if (info.type.equals("2")) {
            viewHolder.typeName.setText("通话");
            viewHolder.typeDetail.setText(info.phone);
            viewHolder.typeDetail.setVisibility(View.VISIBLE);
            viewHolder.money.setTextColor(blackColor);
            viewHolder.money.setText(info.timeleng);
        }
        viewHolder.time.setText(info.time);

        return convertView;
    }

    final static class UserBillViewHolder {
        private TextView typeName;
        private TextView typeDetail;
        private TextView time;
        private TextView money;
    }
}
