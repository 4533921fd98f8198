/*
 * Holds a label, an int logo and the click listener to attach to that item.
 */
package cn.com.evrevia.model;

import android.view.View;

public class ShareGridItem {
	public String label;
	public int logo;
	public View.OnClickListener listener;

	public ShareGridItem() {

	}

	public ShareGridItem(String label, int logo, View.OnClickListener listener) {
		super();
		this.label = label;
		this.logo = logo;
		this.listener = listener;
	}

}
