/*
 * Shows a grid of pop-menu entries, and each cell displays only its item's image resource. getView
 * reuses a recycled cell when one is passed in and keeps the cell's ImageView in a holder stored
 * as its tag.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.evrevia.R;
import cn.com.evrevia.popmenu.EGGridPopMenu;

import java.util.List;

public class GridMenuAdapter extends ClickableArrayAdapter<EGGridPopMenu.SimpleItem> {

    public GridMenuAdapter(Context context, int textViewResourceId, List<EGGridPopMenu.SimpleItem> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        // A cell is inflated from the constructor's resource only when there is no view to
        // recycle. Otherwise the holder in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            holder = new GridViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        EGGridPopMenu.SimpleItem item = getItem(position);

        // Only imageRes is bound; this adapter ignores any other data on the item.
        holder.icon.setImageResource(item.imageRes);

        return convertView;
    }

    private class GridViewHolder {
        public ImageView icon;
        public GridViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.imageView);
        }
    }
}
