/*
 * Lists pop-menu entries that can each be switched on or off, and draws each row's selection icon
 * from its item's selected flag. getView binds new or recycled rows through a holder whose fields
 * xUtils fills from their annotations. toggle flips one item's flag and redraws only that row's
 * icon, so the caller must pass the row view that getView returned for the same position.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.popmenu.EGMultiListPopMenu;
import cn.com.evrevia.util.EmptyUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MultiListMenuAdapter extends ClickableArrayAdapter<EGMultiListPopMenu.SimpleMultiItem> implements EGMultiListPopMenu.ItemToggler {

    public MultiListMenuAdapter(Context context, int textViewResourceId, List<EGMultiListPopMenu.SimpleMultiItem> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MultiListViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            holder = new MultiListViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MultiListViewHolder) convertView.getTag();
        }

        EGMultiListPopMenu.SimpleMultiItem item = getItem(position);
        // The icon is chosen from the item's own on and off resources on every bind, so a recycled
        // row never shows the previous item's state.
        holder.selectIcon.setImageResource(item.selected ? item.selectOnRes : item.selectOffRes);

        holder.title.setVisibility(EmptyUtils.isBlank(item.largeText) ? View.GONE : View.VISIBLE);
        holder.title.setText(item.largeText);
        // An item whose resId is not positive has its leading icon hidden. setImageResource is
        // still called with that value.
        holder.icon.setVisibility(item.resId > 0 ? View.VISIBLE : View.GONE);
        holder.icon.setImageResource(item.resId);

        return convertView;
    }


    @Override
    public void toggle(View view, int position) {
        // An out-of-range position, a null view or a view without a holder tag each make toggle
        // return without changing anything.
        if (position < 0 || position >= getCount()) {
            return;
        }

        if (view == null) {
            return;
        }

        MultiListViewHolder holder = (MultiListViewHolder) view.getTag();
        if (holder == null) {
            return;
        }
        EGMultiListPopMenu.SimpleMultiItem item = getItem(position);
        // The flag is stored on the list item, so the change still holds when getView later
        // rebinds this position.
        item.selected = !item.selected;

        holder.selectIcon.setImageResource(item.selected ? item.selectOnRes : item.selectOffRes);
    }


    private class MultiListViewHolder {
        @ViewInject(R.id.selectView)
        public ImageView selectIcon;
        @ViewInject(R.id.imageView)
        public ImageView icon;
        @ViewInject(R.id.textView)
        public TextView title;

        public MultiListViewHolder(View view) {
            // Fills each annotated field by looking up its view id inside the row.
            ViewUtils.inject(this, view);
        }
    }
}
