/*
 * Supplies a swipeable banner of ad images to a ViewPager. setAds swaps in a new list and notifies
 * the pager, instantiateItem inflates one page per ad, loads its image and wires a click that
 * reports the ad's position and url, and destroyItem removes the page. Because getItemPosition
 * always answers POSITION_NONE, each data change makes the pager drop and rebuild its pages
 * instead of keeping them.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.com.evrevia.R;
import cn.com.evrevia.httpitf.FindPageRsp;
import cn.com.evrevia.service2.BitmapHelper;
import cn.com.evrevia.service2.ImageLoaderHelper;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryAdsPagerAdapter extends PagerAdapter {
	Context context;
	AdsItemClickListener itemClickListener;
	List<FindPageRsp.Ads> ads = new ArrayList<FindPageRsp.Ads>();
	private BitmapUtils bitmapUtils;
	private LayoutInflater inflater;

	public DiscoveryAdsPagerAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		bitmapUtils = BitmapHelper.getInstance().getBitmapUtils();
		bitmapUtils.configDefaultLoadingImage(R.drawable.yellowpage_navigation_banner_default_icon);
		bitmapUtils.configDefaultImageLoadAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_fade_in));
	}
	
	public void setItemClickListener(AdsItemClickListener imageItemClick){
		itemClickListener = imageItemClick;
	}
	
	public void setAds(List<FindPageRsp.Ads> datas){
		// The list is stored by reference, not copied, so later changes the caller makes to it
		// show through here.
		ads = datas;
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return ads.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// Each page is the inflated view itself, which instantiateItem also returns as the key
		// object, so an identity comparison is enough.
		return view == o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View imageView = inflater.inflate(R.layout.discovery_ads_image, null);
		ImageView adsImage = (ImageView) imageView.findViewById(R.id.ads_image);
		ImageLoaderHelper.display(ads.get(position).img, adsImage);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // 点击图片
				itemClickListener.onImageItemClick(position, ads.get(position).url);
			}
		});
		((ViewPager) container).addView(imageView);
		return imageView;
	}
	
	public interface AdsItemClickListener{
		void onImageItemClick(int position, String url);
	}
}
