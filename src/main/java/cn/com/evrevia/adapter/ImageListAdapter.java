/*
 * Shows a list of image address strings as pictures. Each row's string is handed to the shared
 * BitmapUtils from BitmapHelper, which loads it into the row's ImageView. Rows are reused through
 * an ImageHolder tag, so each bind only triggers the image load.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.evrevia.R;
import cn.com.evrevia.service2.BitmapHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class ImageListAdapter extends ClickableArrayAdapter<String> {

    public ImageListAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, resource, null);
            holder = new ImageHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }

        // The xUtils BitmapUtils display call loads the image named by the string into the given
        // view.
        BitmapHelper.getInstance().getBitmapUtils().display(holder.avatarView, getItem(position));
        return convertView;
    }

    private class ImageHolder {
        /**
         * Filled by ViewUtils.inject from the row's imageView child, so the row layout must
         * contain that id.
         */
        @ViewInject(R.id.imageView)
        public ImageView avatarView;

        public ImageHolder(View v) {
            ViewUtils.inject(this, v);
        }
    }
}
