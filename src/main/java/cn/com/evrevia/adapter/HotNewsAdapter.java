/*
 * Binds each HotData entry's title into the single TextView of the row layout passed in, reusing
 * recycled rows through a TitleHolder tag.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.model.NewsDetailModel;

import java.util.List;

public class HotNewsAdapter extends ClickableArrayAdapter<NewsDetailModel.HotData> {

    public HotNewsAdapter(Context context, int resource, List<NewsDetailModel.HotData> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TitleHolder holder;
        if (convertView == null) {
            // Inflated with a null parent. The holder is stored as the tag so later binds skip the
            // view lookup.
            convertView = inflater.inflate(resource, null);
            holder = new TitleHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TitleHolder) convertView.getTag();
        }

        NewsDetailModel.HotData entity = getItem(position);
        holder.titleView.setText(entity.title);

        return convertView;
    }

    private class TitleHolder {
        public TextView titleView;

        public TitleHolder(View v) {
            // The layout passed as resource must contain a view with id textView.
            titleView = (TextView) v.findViewById(R.id.textView);
        }
    }
}
