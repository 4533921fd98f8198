/*
 * Shows live entries in a grid of rows, each with a title and an image. bindView fills the holder,
 * and loadImage fetches the picture through xUtils BitmapUtils, set up with a default loading
 * image and a fade-in animation. The ImageView's own tag records the url it was last asked to
 * show, which lets repeated binds of the same row skip reloading.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.httpitf.FindPageRsp;
import cn.com.evrevia.service2.BitmapHelper;
import cn.com.evrevia.util.EmptyUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

public class DiscoveryLiveAdapter extends XYBaseAdapter<FindPageRsp.LiveSiver>{
	private BitmapUtils bitmapUtils;
	
	public DiscoveryLiveAdapter(Context mContext) {
		super(mContext);
		bitmapUtils = BitmapHelper.getInstance().getBitmapUtils();
		bitmapUtils.configDefaultLoadingImage(R.drawable.yellowpage_navigation_banner_default_icon);
		bitmapUtils.configDefaultImageLoadAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_fade_in));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LiveViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new LiveViewHolder();
			convertView = inflater.inflate(R.layout.discovery_gridview_item, null);
			viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.discory_grid_item_icon);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.discory_grid_item_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (LiveViewHolder) convertView.getTag();
		}
		bindView(viewHolder, position);
		return convertView;
	}

	public void bindView(LiveViewHolder viewHolder, int position) {
		
		FindPageRsp.LiveSiver liveSiver = (FindPageRsp.LiveSiver) getItem(position);
		if(liveSiver != null){
			viewHolder.titleText.setText(liveSiver.title);
			loadImage(viewHolder.iconImage, liveSiver.img);
		}
	}
	
	private void loadImage(View container, String uri) {
		// This tag sits on the ImageView, separate from the holder tag stored on the row view, so
		// the two uses do not collide.
		String oldUrl = (String) container.getTag();
		// For example, a row bound to url A and then rebound to A returns here with no new display
		// call. Rebound to B, the tag becomes B and B is loaded. An empty or missing old tag
		// always takes the load path.
		if (!EmptyUtils.isEmpty(oldUrl) && oldUrl.equals(uri)) {
			return;
		}

		container.setTag(uri);
		bitmapUtils.display(container, uri, new DefaultBitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View view, String url, Bitmap bitmap, BitmapDisplayConfig from, BitmapLoadFrom config) {
				super.onLoadCompleted(view, url, bitmap, from, config);

			}

			@Override
			public void onLoadFailed(View view, String url, Drawable drawable) {
				super.onLoadFailed(view, url, drawable);
			}
		});
	}

	final static class LiveViewHolder {
		private TextView titleText;
		private ImageView iconImage;
	}

}
