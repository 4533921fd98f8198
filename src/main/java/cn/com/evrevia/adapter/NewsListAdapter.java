/*
 * Builds news feed rows and mixes native ad rows into them. getView picks each row's shape from
 * its item. A negative parsed aid marks an ad slot. One image gives the horizontal layout with a
 * side image. Two or more images give the vertical layout with an image strip. No images give a
 * text-only vertical row. Read articles are drawn in grey, times are converted to milliseconds,
 * and rank mode adds a numbered badge. An ad is fetched once per slot id and kept in adCache, so a
 * slot keeps its ad when rebound; createPlaceholderItem produces the negative ids that mark those
 * slots.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.model.http.NewsModel.NewsBean;
import cn.com.evrevia.service2.AdManager;
import cn.com.evrevia.service2.BitmapHelper;
import cn.com.evrevia.service2.NewsCache;
import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.IdParser;
import cn.com.evrevia.util.Logger2;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListAdapter extends ClickableArrayAdapter<NewsBean> {

    /**
     * Set through setRank. When true, every article row gets a position badge.
     */
    private boolean rank = false;
    /**
     * Starts at -1 and only decreases, so placeholder ids begin at -2 and never repeat within one
     * adapter.
     */
    private int fakeIdCounter = -1;
    private BitmapUtils imageLoader;
    /**
     * Holds the ad for each slot id, stored the first time that slot is bound.
     */
    private Map<Integer, NativeADDataRef> adCache= new HashMap<Integer, NativeADDataRef>();

	public NewsListAdapter(Context context, int resource,
                           List<NewsBean> objects) {
        super(context, resource, objects);
        // Uses the loader shared through BitmapHelper and configures its default loading image and
        // fade-in animation.
        imageLoader = BitmapHelper.getInstance().getBitmapUtils();
        imageLoader.configDefaultLoadingImage(R.drawable.yellowpage_navigation_banner_default_icon);
        imageLoader.configDefaultImageLoadAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_fade_in));
    }

    public void setRank(boolean isRank) {
        this.rank = isRank;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            holder = new NewsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }

        NewsBean item = getItem(position);

        // Only ad rows show the description, so it is hidden first in case this recycled row last
        // showed an ad.
        holder.horDesc.setVisibility(View.GONE);

        if (isAdItem(item)) {
            Logger2.getInstance().log("hasGDTAD................");
            // The slot key passed on is the parsed aid, not the list position.
            bindAdSlot(holder, IdParser.parseId(item.aid ));
        } else if (hasSingleImage(item)) {
            // Only the first row shows the top divider. Other rows keep its space as INVISIBLE.
            holder.horTopLine.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
            holder.horLayout.setVisibility(View.VISIBLE);
            holder.verLayout.setVisibility(View.GONE);

            holder.horTitle.setText(item.title);
            // Read articles use grey text and unread articles use dark text.
            holder.horTitle.setTextColor(isRead(item) ? Color.parseColor("#aaaaaa") : Color.parseColor("#333333"));
            holder.horSource.setText(item.source);
            holder.horTime.setText(DateUtil.formatTimeWithPattern(toMillis(item.publish_time), "MM-dd HH:mm"));
            loadImage(holder.horImage, item.image_list[0]);

            if (isRankMode(item)) {
                showRankBadge(holder.horTopText, position);
            }
        } else if (hasMultipleImages(item)) {
            holder.verTopLine.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
            holder.horLayout.setVisibility(View.GONE);
            holder.verLayout.setVisibility(View.VISIBLE);

            holder.verTitle.setText(item.title);
            holder.verTitle.setTextColor(isRead(item) ? Color.parseColor("#aaaaaa") : Color.parseColor("#333333"));
            holder.verSource.setText(item.source);
            holder.verTime.setText(DateUtil.formatTimeWithPattern(toMillis(item.publish_time), "MM-dd HH:mm"));

            // Exactly two images hide the third view. Three or more images show the first three,
            // and the rest are not displayed.
            if (item.image_list.length == 2) {
                holder.verImage1.setVisibility(View.VISIBLE);
                holder.verImage2.setVisibility(View.VISIBLE);
                holder.verImage3.setVisibility(View.GONE);

                loadImage(holder.verImage1, item.image_list[0]);
                loadImage(holder.verImage2, item.image_list[1]);
            } else {
                holder.verImage1.setVisibility(View.VISIBLE);
                holder.verImage2.setVisibility(View.VISIBLE);
                holder.verImage3.setVisibility(View.VISIBLE);

                loadImage(holder.verImage1, item.image_list[0]);
                loadImage(holder.verImage2, item.image_list[1]);
                loadImage(holder.verImage3, item.image_list[2]);
            }

            if (isRankMode(item)) {
                showRankBadge(holder.verTopText, position);
            }
        } else {
            // Items without images reuse the vertical layout with all of its image views hidden.
            holder.verTopLine.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
            holder.horLayout.setVisibility(View.GONE);
            holder.verLayout.setVisibility(View.VISIBLE);

            holder.verImage1.setVisibility(View.GONE);
            holder.verImage2.setVisibility(View.GONE);
            holder.verImage3.setVisibility(View.GONE);

            holder.verTitle.setText(item.title);
            holder.verTitle.setTextColor(isRead(item) ? Color.parseColor("#aaaaaa") : Color.parseColor("#333333"));
            holder.verSource.setText(item.source);
            holder.verTime.setText(DateUtil.formatTimeWithPattern(toMillis(item.publish_time), "MM-dd HH:mm"));

            if (isRankMode(item)) {
                showRankBadge(holder.verTopText, position);
            }
        }

        return convertView;
    }

    private long toMillis(long time) {
        // Values below 10^12 are treated as seconds and multiplied by 1000: 1500000000 becomes
        // 1500000000000. A value already in milliseconds is returned unchanged.
        if (time < 1000000000000L) {
            return time * 1000L;
        }

        return time;
    }

    private boolean isRankMode(NewsBean item) {
        // The item is ignored; rank mode is a flag that applies to the whole adapter.
        return rank;
    }

    private void showRankBadge(TextView text, int position) {
        text.setVisibility(View.VISIBLE);
        // The badge text is the 1-based position. Positions 0, 1 and 2 each get their own
        // background, and all later positions share the fourth.
        text.setText("" + (position + 1));

        switch (position + 1) {
            case 1:
                text.setBackgroundResource(R.drawable.news_rank_1);
                break;
            case 2:
                text.setBackgroundResource(R.drawable.news_rank_2);
                break;
            case 3:
                text.setBackgroundResource(R.drawable.news_rank_3);
                break;
            default:
                text.setBackgroundResource(R.drawable.news_rank_4);
                break;
        }
    }

    private void loadImage(View container, String uri) {
        // The view's tag holds the last URL requested for it. A repeated request for the same URL
        // is skipped, so rebinding a row does not restart its image load. A blank tag always
        // starts a load.
        String oldUrl = (String) container.getTag();

        if(EmptyUtils.isBlank(oldUrl) || !oldUrl.equals(uri)) {
            container.setTag(uri);
            // The callback only passes completion and failure on to the default behaviour.
            imageLoader.display(container, uri, new DefaultBitmapLoadCallBack<View>(){
                @Override
                public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    super.onLoadCompleted(container, uri, bitmap, config, from);
                }

                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {
                    super.onLoadFailed(container, uri, drawable);
                }
            });
        }
    }

    private boolean hasSingleImage(NewsBean item) {
        // A null or empty image list counts as having no images, as decided by EmptyUtils.isEmpty.
        return !EmptyUtils.isEmpty(item.image_list) && item.image_list.length == 1;
    }

    private boolean hasMultipleImages(NewsBean item) {
        return !EmptyUtils.isEmpty(item.image_list) && item.image_list.length > 1;
    }

    private boolean isRead(NewsBean item) {
        // Looks up the read state by aid in the shared NewsCache.
        return NewsCache.getInstance().isRead(item.aid);
    }


    public boolean isAdItem(NewsBean item) {
        // Placeholders from createPlaceholderItem have negative ids, and a negative id marks an ad
        // slot here.
        return IdParser.parseId(item.aid) < 0;
    }

    private void bindAd(NewsViewHolder holder, NativeADDataRef adItem, int position) {
        // Here, position is the slot id passed from bindAdSlot. For placeholders that id is
        // negative, so the top divider stays INVISIBLE. Ads use the horizontal layout and also
        // show the description line.
        holder.horTopLine.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        holder.horLayout.setVisibility(View.VISIBLE);
        holder.horDesc.setVisibility(View.VISIBLE);
        holder.verLayout.setVisibility(View.GONE);

        holder.horTitle.setText(adItem.getTitle());
        holder.horDesc.setText(adItem.getDesc());
        // Ads show a fixed label as the source and the current time in place of a publish time.
        holder.horSource.setText("推广");
        holder.horTime.setText(DateUtil.formatTimeWithPattern(DateUtil.currentTimeMillis(), "MM-dd HH:mm"));
        loadImage(holder.horImage, adItem.getImgUrl());

        // Passes the row's root view to the ad's onExposured on every bind of the ad.
        adItem.onExposured(holder.root);

        // Keeps the bound ad on the holder. bindAdSlot clears it when a slot has no ad.
        holder.boundAd = adItem;
    }

    public class NewsViewHolder {
        @ViewInject(R.id.mTypeHorTopLine)
        public  View horTopLine ;

        @ViewInject(R.id.mTypeVerTopLine)
        public  View verTopLine ;

        @ViewInject(R.id.mTypeHorLayout)
        public  View horLayout ;

        @ViewInject(R.id.mTypeVerLayout)
        private  View verLayout ;

        @ViewInject(R.id.mTypeHorTitle)
        public  TextView horTitle ;

        @ViewInject(R.id.mTypeHorDesc)
        public  TextView horDesc ;

        @ViewInject(R.id.mTypeHorTime)
        public  TextView horTime ;

        @ViewInject(R.id.mTypeHorSource)
        public  TextView horSource ;

        @ViewInject(R.id.mTypeVerTitle)
        private   TextView verTitle ;

        @ViewInject(R.id.mTypeHorImage1)
        public  ImageView horImage;

        @ViewInject(R.id.mTypeVerImage1)
        private   ImageView verImage1;

        @ViewInject(R.id.mTypeVerImage2)
        private   ImageView verImage2;

        @ViewInject(R.id.mTypeVerImage3)
        private   ImageView verImage3;

        @ViewInject(R.id.mTypeVerTime)
        private    TextView verTime;

        @ViewInject(R.id.mTypeVerSource)
        private    TextView verSource;

        @ViewInject(R.id.mTypeHorTopText)
        private     TextView horTopText ;

        @ViewInject(R.id.mTypeVerTopText)
        private     TextView verTopText ;

        /**
         * This is the inflated row cast to ViewGroup, so the root of the row layout must be a
         * ViewGroup.
         */
        private ViewGroup root;
        public Object boundAd;

        public NewsViewHolder(View view) {
            root = (ViewGroup) view;
            ViewUtils.inject(this, view);
        }
    }

    private void bindAdSlot(NewsViewHolder holder, int position) {
    	// Each slot's ad is chosen once: getRandomAd is called only when the cache has nothing for
    	// this id, so later binds show the same ad. A null result is stored as well, so the next
    	// bind asks again.
    	NativeADDataRef adItem = adCache.get(position);
        if (adItem == null) {
            adItem = AdManager.getRandomAd();
            adCache.put(position, adItem);
        }
        if (adItem != null) {
            bindAd(holder, adItem, position);
        } else {
            // With no ad, the slot collapses: both layouts are gone and no divider is shown.
            holder.horTopLine.setVisibility(View.INVISIBLE);
            holder.verTopLine.setVisibility(View.INVISIBLE);
            holder.horLayout.setVisibility(View.GONE);
            holder.verLayout.setVisibility(View.GONE);
            holder.boundAd = null;
        }
    }

    public NewsBean createPlaceholderItem() {
        NewsBean item = new NewsBean();
        // Because of the pre-decrement, the first placeholder gets "-2", the next "-3", and so on.
        item.aid = "" + (--fakeIdCounter);
        return item;
    }
}
