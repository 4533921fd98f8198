/*
 * Turns a list of comments into one nested view: each comment gets a FloorHolder showing nickname,
 * floor number and content, and each holder after the first is placed inside the first holder's
 * layout. Every layout is tagged with its own CommentEditHolder and gets the given click listener,
 * so the listener can reach the matching edit box through getTag.
 */
package cn.com.evrevia.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.util.EmptyUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.List;

public class FloorViewBuilder {
	private Context context;
	private List<Comment> comments;
	public FloorViewBuilder(Context context, List<Comment> comments) {
		this.context = context;
		this.comments = comments;
	}
	
	/**
	 * Returns null when the list is empty.
	 */
	public View buildFloors(View.OnClickListener listener) {
		View floorView = null;
		if (!EmptyUtils.isEmpty(comments)) {
			FloorHolder floorHolder = FloorHolder.create(context);
			floorHolder.layout.setTag(floorHolder.editHolder);
			floorHolder.layout.setOnClickListener(listener);
			floorView = floorHolder.layout;
			for (int i=0; i<comments.size(); i++) {
				if (i > 0) {
					FloorHolder holder = FloorHolder.create(context);
					holder.bind(comments.get(i), comments.size() - i);
					holder.layout.setTag(holder.editHolder);
					holder.layout.setOnClickListener(listener);
					// Inserted at index 0, so each later comment lands above those added before it
					// and above the first comment's own views: for three comments the order is
					// floor 1, floor 2, then floor 3's own text.
					floorHolder.addItemView(holder.layout);
				} else {
					floorHolder.bind(comments.get(i), comments.size()-i);
				}
			}			
		}	
		return floorView;
	}
	


	public static class FloorHolder {
		@ViewInject(R.id.mFloorName)
		public TextView nameView;
		@ViewInject(R.id.mFloorNum)
		public TextView numView;		
		@ViewInject(R.id.mFloorContent)
		public TextView contentView;
		@ViewInject(R.id.mFloorLayout)
		public ViewGroup layout;
		public CommentEditHolder editHolder;
		
		public FloorHolder(View v) {
			ViewUtils.inject(this, v);
			editHolder = new CommentEditHolder(v);
			// Each floor's edit box starts hidden.
			editHolder.setEditVisible(false);
		}

		public static FloorHolder create(Context context) {
			View view = View.inflate(context, R.layout.comment_floor_item, null);
			return new FloorHolder(view);
		}

		public void bind(Comment comment, int floorNum) {
			nameView.setText(comment.passport.nickname);
			numView.setText(floorNum + "");
			contentView.setText(comment.content);
			editHolder.comment = comment;
		}

		public void addItemView(View v) {
			layout.addView(v, 0);
		}
	}
}
