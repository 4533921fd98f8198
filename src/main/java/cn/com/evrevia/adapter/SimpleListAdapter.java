/*
 * Renders SimpleListItem rows: a large text, a small text, a right text and a right image, each
 * hidden when its value is empty or, for the image, when imageRes is not positive. The right image
 * reports taps through ClickableArrayAdapter's child-click mechanism unless the item sets
 * childNotClick. Each inflated row finds its views once, through xUtils injection into
 * ItemViewHolder, and keeps them in its tag.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.model.SimpleListItem;
import cn.com.evrevia.util.EmptyUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class SimpleListAdapter extends ClickableArrayAdapter<SimpleListItem> {
	
	public SimpleListAdapter(Context context, int resource, List<SimpleListItem> objects) {
		super(context, resource, objects);
	}
	
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {
    	ItemViewHolder holder;
    	if (convertView == null) {
    		convertView = View.inflate(getContext(), resource, null);
    		holder = new ItemViewHolder(convertView);
    		convertView.setTag(holder);
    	} else {
    		holder = (ItemViewHolder) convertView.getTag();
    	}
    	
		SimpleListItem item = getItem(position);
		
		// Visibility and text are set on every bind, even for empty values, so a recycled row
		// never keeps the previous item's content.
		holder.largeText.setVisibility(!EmptyUtils.isEmpty(item.largeVaule) ? View.VISIBLE : View.GONE);
		holder.largeText.setText(item.largeVaule);
		// isSelect chooses between the normal and the selected colour for the large text.
		holder.largeText.setTextColor(getContext().getResources().getColor(!item.isSelect ? R.color.eg_popmenu_big_text : R.color.eg_popmenu_big_text_sel));
		
		holder.rightText.setVisibility(!EmptyUtils.isEmpty(item.rightValue) ? View.VISIBLE : View.GONE);
		holder.rightText.setText(item.rightValue);
		
		
		holder.smallText.setVisibility(!EmptyUtils.isEmpty(item.smallValue) ? View.VISIBLE : View.GONE);
		holder.smallText.setText(item.smallValue);
		
		// An imageRes of 0 hides the image, although setImageResource is still called with it.
		holder.rightImage.setVisibility(item.imageRes > 0 ? View.VISIBLE : View.GONE);
		holder.rightImage.setImageResource(item.imageRes);
		// Every row passes child 0 and its own position to the child click handler.
		holder.rightImage.setOnClickListener(item.childNotClick ? null : new ChildClickListener(0, position));
		// setOnClickListener(null) does not reset the clickable flag on Android, so clickable is
		// set explicitly to match whether a listener is attached.
		holder.rightImage.setClickable(item.childNotClick ? false : true);

        return convertView;
    }
    
    static public class ItemViewHolder {
    	@ViewInject(R.id.simpleLargeText)
    	public TextView largeText;
    	
    	@ViewInject(R.id.simpleSmallText)
    	public TextView smallText;
    	
    	@ViewInject(R.id.simpleRightText)
    	public TextView rightText;

    	@ViewInject(R.id.simpleRightImage)
    	public ImageView rightImage;

    	public View rootView;

		public ItemViewHolder(View view) {
			rootView = view;
            ViewUtils.inject(this, view);
        }
    }
}
