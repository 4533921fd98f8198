/*
 * Lists gold-coin records from UserBillGoldRsp.Info using the same row layout as the bill list,
 * and starts with an empty list. Each row shows the title, creation time and a signed gold amount.
 * The shop field sets the row background, and together with type it picks the sign, colour and
 * icon of the amount.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.httpitf.UserBillGoldRsp;

import java.util.ArrayList;

public class UserBillGoldAdapter extends XYBaseAdapter<UserBillGoldRsp.Info> {

    public UserBillGoldAdapter(Context mContext) {
        super(mContext);
        data = new ArrayList<UserBillGoldRsp.Info>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UserBillGoldViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.userbill_list_item, null);
            viewHolder = new UserBillGoldViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.userbill_item_typename);
            viewHolder.typeDetail = (TextView) convertView.findViewById(R.id.userbill_item_typedetail);
            viewHolder.time = (TextView) convertView.findViewById(R.id.userbill_item_time);
            viewHolder.gold = (TextView) convertView.findViewById(R.id.userbill_item_money);
            viewHolder.root = convertView.findViewById(R.id.userbill_item_root);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserBillGoldViewHolder) convertView.getTag();
        }

        UserBillGoldRsp.Info info = data.get(position);

        // The shared layout's detail line is not used for gold rows, so it is always hidden.
        viewHolder.typeDetail.setVisibility(View.GONE);
        viewHolder.title.setText(info.title);
        viewHolder.time.setText(info.createtime);

        // A null or empty shop, "-1" or "-2" gives a plain background. Any other shop value, for
        // example "12", gets the selector background that gives press feedback.
        if (TextUtils.isEmpty(info.shop) || info.shop.equals("-1") || info.shop.equals("-2")) {
            viewHolder.root.setBackgroundResource(R.color.background);
        } else {
            viewHolder.root.setBackgroundResource(R.drawable.me_item_selector);
        }

        // The row shows a minus when type is "1" and shop is not "-2", or when shop is "-1"
        // whatever the type. Like the check above, this line accepts a null shop.
        if ((info.type.equals("1") && (!"-2".equals(info.shop))) || "-1".equals(info.shop)) {
            // Worked cases: type "1" with shop "12" shows a minus in orange; type "2" with shop
            // "-1" shows a minus; type "1" with shop "-2" shows a plus in green. The type must be
            // non-null because equals is called on it.
            viewHolder.gold.setTextColor(0xffff6b00);
            viewHolder.gold.setText("-" + info.gold);
            viewHolder.gold.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(
                    R.drawable.userbillgold_add), null, null, null);
        } else {
            viewHolder.gold.setTextColor(0xff01c676);
            viewHolder.gold.setText("+" + info.gold);
            viewHolder.gold.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(
                    R.drawable.userbillgold_reduce), null, null, null);
        }

        return convertView;
    }

    final static class UserBillGoldViewHolder {
        private TextView title;
        private TextView typeDetail;
        private TextView time;
        private TextView gold;
        // 背景色
        private View root;
    }
}
