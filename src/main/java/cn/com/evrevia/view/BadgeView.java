package cn.com.evrevia.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A round badge drawn over a target view. The target is put into a FrameLayout (in its place in
 * the parent) that also holds the badge; a later badge on the same target reuses that frame.
 * The badge starts hidden.
 */
public class BadgeView extends TextView {

	private static final Object CONTAINER_TAG = new Object();

	private View target;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBadgeBackgroundColor(Color.RED);
		setVisibility(View.GONE);
		applyTo(target);
	}

	private void applyTo(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout container;
		if (parent instanceof FrameLayout && parent.getTag() == CONTAINER_TAG) {
			container = (FrameLayout) parent;
			// 移除旧的角标
			for (int i = container.getChildCount() - 1; i >= 0; i--) {
				if (container.getChildAt(i) instanceof BadgeView) {
					container.removeViewAt(i);
				}
			}
		} else {
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			int index = parent.indexOfChild(target);
			parent.removeView(target);
			container = new FrameLayout(getContext());
			container.setTag(CONTAINER_TAG);
			parent.addView(container, index, lp);
			container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		container.addView(this);
		parent.invalidate();
	}


	public void setBadgeBackgroundColor(int color) {
		ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
		drawable.getPaint().setColor(color);
		setBackgroundDrawable(drawable);
	}

	public void show(FrameLayout.LayoutParams lp) {
		setLayoutParams(lp);
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
