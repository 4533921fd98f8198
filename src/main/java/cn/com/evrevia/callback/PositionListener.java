/*
 * Notified with the new integer index whenever a position changes.
 */
package cn.com.evrevia.callback;

public interface PositionListener {
    public void onPositionChanged(int index);
}
