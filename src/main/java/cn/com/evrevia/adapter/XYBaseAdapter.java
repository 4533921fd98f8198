/*
 * Base BaseAdapter that holds a list, a context and an inflater for subclasses. A null list counts
 * as empty, and add and addAll do nothing until a list is set. Item ids are simply the positions.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class XYBaseAdapter<T> extends BaseAdapter {

	protected List<T> data;
	protected Context context;
	protected LayoutInflater inflater;

	public XYBaseAdapter(Context mContext) {
		this.context = mContext;
		// "layout_inflater" is the system service name that returns the LayoutInflater.
		inflater = (LayoutInflater) mContext.getSystemService("layout_inflater");
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void add(T t) {
		// Adding does not notify the list view, so callers must call notifyDataSetChanged
		// themselves.
		if (data != null) {
			data.add(t);
		}
	}

	public void addAll(List<T> t) {
		if (data != null) {
			data.addAll(t);
		}
	}

	public void setData(List<T> arrayList) {
		// The list is kept by reference, so later changes made through the caller's list show up
		// after the next notify.
		this.data = arrayList;
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}

	public List<T> getData() {
		return data;
	}

}
