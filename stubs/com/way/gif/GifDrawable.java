// Stand-in for the GIF library's (android-gif-drawable, repackaged as com.way.gif) GifDrawable: shows
// the GIF's first frame only (BitmapFactory decode); that still frame is the whole animation, so once
// it has been drawn the animation listeners are told it completed (on the main thread).
package com.way.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends BitmapDrawable {
	private final List<AnimationListener> listeners = new CopyOnWriteArrayList<AnimationListener>();
	private boolean played;

	public GifDrawable(Resources res, int id) throws IOException {
		super(res, decode(res, id));
	}

	private static Bitmap decode(Resources res, int id) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
		if (bitmap == null) {
			throw new IOException("cannot decode GIF resource 0x" + Integer.toHexString(id));
		}
		return bitmap;
	}

	public void addAnimationListener(AnimationListener listener) {
		listeners.add(listener);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (!played) {
			played = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					for (AnimationListener listener : listeners) {
						listener.onAnimationCompleted();
					}
				}
			});
		}
	}

	public void recycle() {
		getBitmap().recycle();
	}
}
