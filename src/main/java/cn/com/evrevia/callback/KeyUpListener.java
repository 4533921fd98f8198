/*
 * Receives key-up events with their key code, returning a boolean result.
 */
package cn.com.evrevia.callback;

import android.view.KeyEvent;

public interface KeyUpListener {
	public abstract boolean onKeyUp(int keyCode, KeyEvent event);
}
