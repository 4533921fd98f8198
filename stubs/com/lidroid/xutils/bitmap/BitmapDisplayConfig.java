// Stand-in for xUtils 2.x com.lidroid.xutils.bitmap.BitmapDisplayConfig: the loading and failed
// drawables and the show animation BitmapUtils uses for a display.
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;

public class BitmapDisplayConfig {
    private Drawable loadingDrawable;
    private Drawable loadFailedDrawable;
    private Animation animation;

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }

    public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
        this.loadFailedDrawable = loadFailedDrawable;
    }

    public Animation getAnimation() {
        return animation;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }
}
