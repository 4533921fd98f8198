/*
 * Stores the given Context and creates an empty list of T; it declares no other members.
 */
package cn.com.evrevia.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class XYMenuInflater<T> {
	private List<T> items = new ArrayList<T>();
	private Context context;

	public XYMenuInflater(Context mContext) {
		context = mContext;
	}

}
