// Stand-in for the GIF library's (android-gif-drawable, repackaged as com.way.gif) GifImageView: an
// ImageView that shows a GifDrawable (or a GIF resource's first frame).
package com.way.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
