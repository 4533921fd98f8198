/*
 * Notified with the integer index the user selects.
 */
package cn.com.evrevia.callback;

public interface IndexListener {
	public abstract void onIndexSelected(int index);

}
