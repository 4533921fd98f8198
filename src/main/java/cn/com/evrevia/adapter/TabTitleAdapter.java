/*
 * Renders news tab titles as labels and marks the current tab through the label's selected state.
 * getView recycles rows and keeps the label in a holder stored as the view's tag.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.fragment.HomeTabNewsFragment;

import java.util.List;

/**
 * 首页tab title adapter
 */
public class TabTitleAdapter extends ClickableArrayAdapter<HomeTabNewsFragment.NewsTitle> {

    public TabTitleAdapter(Context context, int textViewResourceId, List<HomeTabNewsFragment.NewsTitle> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TabViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            holder = new TabViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TabViewHolder) convertView.getTag();
        }

        HomeTabNewsFragment.NewsTitle item = getItem(position);
        holder.label.setText(item.name);
        // The current tab is shown through the label's selected state, so its appearance comes
        // from the label's state-dependent resources. isSelect is read only when a row is bound,
        // so a change takes effect on the next refresh.
        holder.label.setSelected(item.isSelect);

        return convertView;
    }

    private class TabViewHolder {
        public TextView label;
        public TabViewHolder(View view) {
            label = (TextView) view.findViewById(R.id.textView);
        }
    }
}
