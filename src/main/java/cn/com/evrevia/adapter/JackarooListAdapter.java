/*
 * Lists task cards, each with a title, description and icon, plus either a finished marker or an
 * action button depending on whether the task is done. The click behaviour is not defined here:
 * each TaskJackarooModel carries its own button text and listener, which the adapter attaches to
 * the button while the task is open.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.model.TaskJackarooModel;

public class JackarooListAdapter extends XYBaseAdapter<TaskJackarooModel> {

	public JackarooListAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JackarooViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new JackarooViewHolder();
			convertView = inflater.inflate(R.layout.task_jackaroo_item, null);
			viewHolder.rootView = convertView.findViewById(R.id.tasklist_item_root);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.tasklist_item_title);
			viewHolder.descriptionText = (TextView) convertView.findViewById(R.id.tasklist_item_description);
			viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.tasklist_item_icon);
			viewHolder.actionButton = (Button) convertView.findViewById(R.id.tasklist_item_button);
			viewHolder.finishView = convertView.findViewById(R.id.tasklist_item_finish);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (JackarooViewHolder) convertView.getTag();
		}

		TaskJackarooModel mTaskModel = data.get(position);
		viewHolder.titleText.setText(mTaskModel.title);
		viewHolder.descriptionText.setText(mTaskModel.description);
		viewHolder.iconImage.setImageResource(mTaskModel.icon);
		// Both views have their visibility set in each branch because rows are recycled. A row
		// last used for a finished task would otherwise keep its button hidden. INVISIBLE rather
		// than GONE keeps the hidden view's space in the layout.
		if (mTaskModel.done) {
			viewHolder.finishView.setVisibility(View.VISIBLE);
			viewHolder.actionButton.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.finishView.setVisibility(View.INVISIBLE);
			viewHolder.actionButton.setVisibility(View.VISIBLE);
			viewHolder.actionButton.setText(mTaskModel.buttonStr);
			viewHolder.actionButton.setOnClickListener(mTaskModel.viewOnClickListener);
		}

		return convertView;
	}

	final static class JackarooViewHolder {
		private View rootView;
		private TextView titleText;
		private TextView descriptionText;
		private ImageView iconImage;
		private Button actionButton;
		private View finishView;
	}

}
