/*
 * Shows task rows in two layouts chosen by each TaskModel's taskType. Type 0 is a three-step task
 * with a button, progress dots, connecting lines and a finished marker. Type 1 is a plain row
 * where the whole area opens the task. Both layouts share a title, a description that is hidden
 * when empty, and an icon that is hidden when its value is -1. Each click starts the model's
 * onClickClass through AppUtils with no extras.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.model.TaskModel;
import cn.com.evrevia.util.AppUtils;

import java.io.Serializable;

public class TaskListAdapter extends XYBaseAdapter<TaskModel> {


    public TaskListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // With no data the type falls back to 0. Any value returned must be 0 or 1, because
        // getViewTypeCount reports two types and the list needs types in that range.
        return (data != null && data.size() >= position) ? data.get(position).taskType : 0;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the number of layouts inflated in getView, so the list only hands back a
        // convertView of the same type.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskViewHolder viewHolder;
        final int type = getItemViewType(position);
        if (convertView == null) {
            viewHolder = new TaskViewHolder();
            // Only type 0 fills the button, step, dot and line fields. For type 1 rows these stay
            // null, so the type-0 binding below must not run for them.
            switch (type) {
                case 0: {
                    convertView = inflater.inflate(R.layout.tasklist_item, null);
                    viewHolder.button = (Button) convertView.findViewById(R.id.tasklist_item_button);
                    viewHolder.step1 = (TextView) convertView.findViewById(R.id.tasklist_item_step1);
                    viewHolder.step2 = (TextView) convertView.findViewById(R.id.tasklist_item_step2);
                    viewHolder.step3 = (TextView) convertView.findViewById(R.id.tasklist_item_step3);
                    viewHolder.point1 = (TextView) convertView.findViewById(R.id.tasklist_item_point1);
                    viewHolder.point2 = (TextView) convertView.findViewById(R.id.tasklist_item_point2);
                    viewHolder.point3 = (TextView) convertView.findViewById(R.id.tasklist_item_point3);
                    viewHolder.line1 = convertView.findViewById(R.id.tasklist_item_line1);
                    viewHolder.line2 = convertView.findViewById(R.id.tasklist_item_line2);
                    break;
                }
                case 1:
                    convertView = inflater.inflate(R.layout.tasklist_item2, null);
                    break;
            }
            // These ids are looked up in both layouts, so both must contain them.
            viewHolder.root = convertView.findViewById(R.id.tasklist_item_root);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tasklist_item_title);
            viewHolder.description = (TextView) convertView.findViewById(R.id.tasklist_item_description);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.tasklist_item_icon);
            viewHolder.finish = convertView.findViewById(R.id.tasklist_item_finish);
            convertView.setTag(viewHolder);
        } else {
            // Because recycling is kept within one view type, the holder in the tag has the fields
            // this row's type needs.
            viewHolder = (TaskViewHolder) convertView.getTag();
        }

        final TaskModel mTaskModel = (TaskModel) data.get(position);
        viewHolder.title.setText(mTaskModel.title);
        if (TextUtils.isEmpty(mTaskModel.description)) {
            viewHolder.description.setVisibility(View.GONE);
        } else {
            viewHolder.description.setVisibility(View.VISIBLE);
            viewHolder.description.setText(mTaskModel.description);
        }

        // An icon of -1 hides the image. Any other value is used directly as a drawable resource
        // id.
        if (mTaskModel.icon == -1) {
            viewHolder.icon.setVisibility(View.GONE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(mTaskModel.icon);
        }

        if (type == 0) {
            viewHolder.button.setText(mTaskModel.buttonStr);
            // The finished marker and the button start the same activity, so a done task stays
            // clickable through its marker.
            viewHolder.finish.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppUtils.startActivityWithData(context, mTaskModel.onClickClass, new Serializable[0]);
                }
            });
            viewHolder.button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AppUtils.startActivityWithData(context, mTaskModel.onClickClass, new Serializable[0]);

                }
            });

            // Type 0 tasks need at least three entries in taskStepList, since entries 0, 1 and 2
            // are read with no size check.
            viewHolder.step1.setText(mTaskModel.taskStepList.get(0));
            viewHolder.step2.setText(mTaskModel.taskStepList.get(1));
            viewHolder.step3.setText(mTaskModel.taskStepList.get(2));

            // A done task turns all three dots and both lines green, hides the button and shows
            // the finished marker.
            if (mTaskModel.done) {
                viewHolder.point1.setBackgroundResource(R.drawable.oval_green_bg);
                viewHolder.point2.setBackgroundResource(R.drawable.oval_green_bg);
                viewHolder.point3.setBackgroundResource(R.drawable.oval_green_bg);
                viewHolder.line1.setBackgroundColor(context.getResources().getColor(R.color.talk_home_top_green));
                viewHolder.line2.setBackgroundColor(context.getResources().getColor(R.color.talk_home_top_green));
                viewHolder.button.setVisibility(View.GONE);
                viewHolder.finish.setVisibility(View.VISIBLE);
            } else {
                viewHolder.point1.setBackgroundResource(R.drawable.oval_gray_bg);
                viewHolder.point2.setBackgroundResource(R.drawable.oval_gray_bg);
                viewHolder.point3.setBackgroundResource(R.drawable.oval_gray_bg);
                // 0x7f9a9a9a is ARGB with alpha 0x7f, so the lines show as a gray at about half
                // opacity.
                viewHolder.line1.setBackgroundColor(0x7f9a9a9a);
                viewHolder.line2.setBackgroundColor(0x7f9a9a9a);
                viewHolder.button.setVisibility(View.VISIBLE);
                viewHolder.finish.setVisibility(View.GONE);
            }
        } else if (type == 1) {
            // Type 1 rows have no button, so the root view carries the click.
            viewHolder.root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppUtils.startActivityWithData(context, mTaskModel.onClickClass, new Serializable[0]);

                }
            });
        }
        return convertView;
    }

    final static class TaskViewHolder {

        private View root;
        private TextView title;
        private TextView description;
        private ImageView icon;
        private Button button;
        private TextView step1;
        private TextView step2;
        private TextView step3;
        private TextView point1;
        private TextView point2;
        private TextView point3;
        private View line1;
        private View line2;
        private View finish;

    }
}
