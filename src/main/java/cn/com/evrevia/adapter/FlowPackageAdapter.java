/*
 * Lists flow package entries, each with a province, a formatted data size and a price, and marks
 * one selected position. selectedPosition starts at 0, so the first entry is selected until
 * setSelectedPosition changes it and rebinds. getSelectedEntity returns null when the position is
 * past the end of the list.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.httpitf.FlowPackageRsp;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.IdParser;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.util.List;

public class FlowPackageAdapter extends ClickableArrayAdapter<FlowPackageRsp.FlowPackageEntity> {
    private int selectedPosition;

    public FlowPackageAdapter(Context context, List<FlowPackageRsp.FlowPackageEntity> objects) {
        super(context, R.layout.flow_package_adapter, objects);
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    public FlowPackageRsp.FlowPackageEntity getSelectedEntity() {
        // An empty list or a position at or beyond the count gives null instead of an item.
        return selectedPosition < getCount() ? getItem(selectedPosition) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlowPackageHolder holder;
        // A new row is inflated only when no recycled view is given. Otherwise the cached holder
        // is reused.
        if (convertView == null) {
            convertView = View.inflate(getContext(), resource, null);
            holder = new FlowPackageHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FlowPackageHolder) convertView.getTag();
        }

        final FlowPackageRsp.FlowPackageEntity entity = getItem(position);

        // The selected state is reapplied on every bind so recycled rows drop an earlier
        // highlight.
        holder.rootView.setSelected(position == selectedPosition);
        holder.nameText.setSelected(position == selectedPosition);
        holder.priceText.setSelected(position == selectedPosition);

        holder.provinceText.setText(entity.province);
        holder.nameText.setText(formatFlow(entity.flow));
        // The discount price is shown only when it is non-empty and parses above zero. For
        // example, a discount of "0" falls back to money. Both are prefixed with the yuan sign.
        holder.priceText.setText(!EmptyUtils.isEmpty(entity.discountsPrice) && IdParser.toFloat(entity.discountsPrice) > 0 ? "￥" + entity.discountsPrice : "￥" + entity.money);

        return convertView;
    }

    /**
     * Values below 1024 are shown in M. Larger values are divided by 1024 with up to two decimals,
     * so 500 gives "500M", 1536 gives "1.5G" and 2048 gives "2G".
     */
    private String formatFlow(int value) {
        String str = "";
        if (value < 1024) {
            str = value + "M";
        } else {
            double gb = value / 1024.0;
            DecimalFormat format = new DecimalFormat("##.##");
            str = format.format(gb) + "G";
        }
        return str;
    }

    public class FlowPackageHolder {
        @ViewInject(R.id.root)
        public View rootView;
        @ViewInject(R.id.province)
        public TextView provinceText;
        @ViewInject(R.id.name)
        public TextView nameText;
        @ViewInject(R.id.price)
        public TextView priceText;

        public FlowPackageHolder(View view) {
            // xUtils fills each @ViewInject field with the child view of that id.
            ViewUtils.inject(this, view);
        }
    }
}
