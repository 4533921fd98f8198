// Stand-in for the GIF library's (android-gif-drawable, repackaged as com.way.gif) AnimationListener:
// told when a GifDrawable has finished playing.
package com.way.gif;

public interface AnimationListener {
	void onAnimationCompleted();
}
