/*
 * Shows a comment list. An item whose comment_id is -1 is a header row that shows only its content
 * as a title. Every other item shows the author, avatar, time, praise count, nested reply floors
 * and an edit area that starts hidden. Clicking a comment or a floor shows that entry's
 * CommentEditHolder, hides the one shown before and gives it the floor submit listener, so at most
 * one tracked edit area is open. Praise clicks go through the parent's child-click listener with
 * index 0.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.service2.ImageLoaderHelper;
import cn.com.evrevia.service2.NewsCache;
import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.viewholder.AdapterLayoutObserver;
import cn.com.evrevia.viewholder.CommentEditHolder;
import cn.com.evrevia.viewholder.FloorViewBuilder;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.List;

public class CommentAdapter extends ClickableArrayAdapter<Comment> {
	/**
	 * The edit holder currently shown, so it can be hidden when another one is opened.
	 */
	private CommentEditHolder editHolder;
	/**
	 * This listener is handed to a holder only when that holder becomes the active one. Changing
	 * it later does not reach a holder that is already open.
	 */
	private CommentEditHolder.CommentSubmitListener floorListener;
	private AdapterLayoutObserver footer;

	private class CommentViewHolder {
		@ViewInject(R.id.mTitleLayout)
		public View titleLayout;
		@ViewInject(R.id.mTitleText)
		public TextView titleText;
		@ViewInject(R.id.mContentLayout)
		public View contentLayout;
		@ViewInject(R.id.mFloorLayout)
		public ViewGroup floorLayout;
		@ViewInject(R.id.mPhotoImage)
		public ImageView photoImage;
		@ViewInject(R.id.mNameText)
		public TextView nameText;
		@ViewInject(R.id.mTimeText)
		public TextView timeText;
		@ViewInject(R.id.mPraiseText)
		public TextView praiseText;
		@ViewInject(R.id.mContentText)
		public TextView contentText;
		public CommentEditHolder viewHolder;

		public CommentViewHolder(View v) {
			ViewUtils.inject(this, v);
			viewHolder = new CommentEditHolder(v);
			// Each row's edit area starts hidden until its comment or floor is clicked.
			viewHolder.setEditVisible(false);
		}
	}

	private class FloorClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Floor and comment views carry their CommentEditHolder in the tag. A view with no tag
			// is ignored.
			CommentEditHolder editHolder = (CommentEditHolder) v.getTag();
			if (editHolder == null) {
				return;
			}
			if (CommentAdapter.this.editHolder != null) {
				CommentAdapter.this.editHolder.setEditVisible(false);
			}
			editHolder.setEditVisible(true);
			setEditHolder(editHolder);
			Logger2.getInstance().debug("MyFloorClickListner start");
		}
	}

	private FloorClickListener floorClickListener = new FloorClickListener();

	public CommentAdapter(Context context, int textViewResourceId, List<Comment> objects) {
		super(context, textViewResourceId, objects);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(resource, null);
			holder = new CommentViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		Comment item = getItem(position);
		// The holder is pointed at this row's comment before either branch, so a recycled holder
		// never keeps the comment of the row it showed before.
		holder.viewHolder.comment = item;
		if (isPlaceholder(item)) {
			holder.titleLayout.setVisibility(View.VISIBLE);
			holder.contentLayout.setVisibility(View.GONE);
			holder.titleText.setText(item.content);
		} else {
			holder.titleLayout.setVisibility(View.GONE);
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.nameText.setText(item.passport.nickname);
			ImageLoaderHelper.display(item.passport.img_url, holder.photoImage);
			holder.timeText.setText(DateUtil.formatTimeWithPattern(item.create_time, "MM-dd HH:mm"));
			holder.contentText.setText(item.content);

			// A count cached in NewsCache takes the place of the server's support_count and is
			// drawn in the pressed style. Without a cached count, the server number is shown in
			// gray.
			if (NewsCache.getInstance().hasCommentCount(item.comment_id)) {
				holder.praiseText.setText("" + NewsCache.getInstance().getCommentCount(item.comment_id));
				holder.praiseText.setTextColor(Color.parseColor("#f88c2b"));
				holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(
						R.drawable.icon_praise_pressed), null);
			} else {
				holder.praiseText.setText("" + item.support_count);
				holder.praiseText.setTextColor(Color.parseColor("#b8b8b8"));
				holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(
						R.drawable.icon_praise_normal), null);
			}
			holder.praiseText.setOnClickListener(new ChildClickListener(0, position));
			// A recycled row may still hold the floors of another comment, so they are cleared
			// before new floors are built.
			holder.floorLayout.removeAllViews();
			if (!EmptyUtils.isEmpty(item.comments)) {
				holder.floorLayout.addView(new FloorViewBuilder(context, item.comments).buildFloors(floorClickListener));
			}

			// A recycled row is rebound with its edit area hidden, so an area opened on another
			// row does not show here.
			holder.viewHolder.setEditVisible(false);
			holder.contentLayout.setTag(holder.viewHolder);
			holder.contentLayout.setOnClickListener(floorClickListener);
		}
		return convertView;
	}

	public void setFloorListener(CommentEditHolder.CommentSubmitListener floorListener) {
		this.floorListener = floorListener;
	}

	private boolean isPlaceholder(Comment item) {
		// A comment_id of -1 marks a header row. isEnabled uses this so header rows cannot be
		// clicked or selected.
		return item.comment_id == -1;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isPlaceholder(getItem(position));
	}

	public void setEditHolder(CommentEditHolder holder) {
		editHolder = holder;
		this.editHolder.setSubmitListener(floorListener);
	}

	public void setFooter(AdapterLayoutObserver holder) {
		footer = holder;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The footer must have been set through setFooter before any change is announced, because
		// it is rebuilt here with no null check.
		footer.rebuildViews();
	}

}
