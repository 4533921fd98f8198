/*
 * Wraps a comment input box and its submit button, found either in an activity or in an inflated
 * view, and reports submit taps to a CommentSubmitListener.
 */
package cn.com.evrevia.viewholder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.evrevia.R;
import cn.com.evrevia.util.AppUtils;

import com.sohu.cyan.android.sdk.entity.Comment;

public class CommentEditHolder {
	private Context context;
	private CommentSubmitListener listener;
	
	public View editLayout;
	public EditText editText;
	public Button submitButton;
	/**
	 * Set from outside, as FloorHolder.bind does; the holder itself never reads it.
	 */
	public Comment comment;
	
	public CommentEditHolder(Activity activity) {
		this.context = activity;
		
		editLayout = activity.findViewById(R.id.mCommentEditLayout);
		editText = (EditText)activity.findViewById(R.id.mCommentEdit);
		submitButton = (Button)activity.findViewById(R.id.mCommentButton);
		bindListeners();
	}
	
	public CommentEditHolder(View view) {
		this.context = view.getContext();
		editLayout = view.findViewById(R.id.mCommentEditLayout);
		editText = (EditText)view.findViewById(R.id.mCommentEdit);
		submitButton = (Button)view.findViewById(R.id.mCommentButton);
		bindListeners();
	}
	
	private void bindListeners() {
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Focus is enabled on tap before requestFocus, which has no effect on a view that
				// is not focusable; AppUtils.showKeyboard is then called for the box.
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
				AppUtils.showKeyboard(context, editText);
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The holder itself is passed so the handler can read editText and comment; with
				// no listener a tap does nothing.
				if (listener != null) listener.onCommentSubmit(CommentEditHolder.this);
			}
		});
	}
	
	public void setEditVisible(boolean isShow) {
		editLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	public void setSubmitListener(CommentSubmitListener listener) {
		this.listener = listener;
	}
	
	public interface CommentSubmitListener {
		void onCommentSubmit(CommentEditHolder holder);
	}
}
