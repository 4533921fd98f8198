/*
 * Base ArrayAdapter that keeps the layout resource, an inflater and the context for subclasses. It
 * sends clicks on child views of a row to a single optional OnChildClickListener. Subclasses
 * attach a ChildClickListener that carries a child index and the row position.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class ClickableArrayAdapter<T> extends ArrayAdapter<T> {
	protected LayoutInflater inflater;
	protected int resource;
	protected Context context;
	protected OnChildClickListener listener;

	public ClickableArrayAdapter(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.resource = textViewResourceId;
	}

	public void setOnChildClickListener(OnChildClickListener listener) {
		this.listener = listener;
	}

	public interface OnChildClickListener {

		public void onClick(View v, int index, int position);
	}

	protected class ChildClickListener implements View.OnClickListener {
		private int childIndex;
		private int position;

		public ChildClickListener(int child, int pos) {
			childIndex = child;
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// The listener is read at click time, so it can be set or replaced after rows are
			// bound. With none set, the click does nothing.
			if (listener != null) {
				listener.onClick(v, childIndex, position);
			}
		}
	}
}
