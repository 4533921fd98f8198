/*
 * Lays out shop items in a grid. Each cell shows a remotely loaded product image, its name, its
 * price followed by a gold unit label, and two counters labelled for the total quantity and the
 * amount already exchanged. The unit label is read from resources once in the constructor and
 * reused for every cell.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.httpitf.GoldShopListRsp;
import cn.com.evrevia.service2.ImageLoaderHelper;

public class GoldShopGridViewAdapter extends XYBaseAdapter<GoldShopListRsp.Info> {

	private String goldUnit;

	public GoldShopGridViewAdapter(Context mContext) {
		super(mContext);
		goldUnit = mContext.getString(R.string.gold);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoldShopViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.goldshop_item, null);
			viewHolder = new GoldShopViewHolder();
			viewHolder.shopImage = (ImageView) convertView.findViewById(R.id.goldshop_item_img);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.goldshop_item_title);
			viewHolder.goldText = (TextView) convertView.findViewById(R.id.goldshop_item_gold);
			viewHolder.numberText = (TextView) convertView.findViewById(R.id.goldshop_item_number);
			viewHolder.changeNumberText = (TextView) convertView.findViewById(R.id.goldshop_item_change_number);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GoldShopViewHolder) convertView.getTag();
		}
		GoldShopListRsp.Info info = data.get(position);
		ImageLoaderHelper.display(info.shopimages, viewHolder.shopImage);
		viewHolder.titleText.setText(info.shopname);
		// For example, an exchange_gold of 500 with a unit label U gives the text "500 U", with
		// one space between them.
		viewHolder.goldText.setText(info.exchange_gold + " " + goldUnit);
		// String.valueOf turns each counter into decimal text, so the label prefix can be joined
		// on directly.
		viewHolder.numberText.setText("数量：" + String.valueOf(info.number));
		viewHolder.changeNumberText.setText("已兑：" + String.valueOf(info.change_number));

		return convertView;
	}

	final static class GoldShopViewHolder {
		private ImageView shopImage;
		private TextView titleText;
		private TextView goldText;
		private TextView numberText;
		private TextView changeNumberText;
	}

}
