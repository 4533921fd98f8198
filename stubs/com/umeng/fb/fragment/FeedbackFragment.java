// Stand-in for the Umeng feedback SDK's FeedbackFragment: lists the conversation's messages and adds
// what the user sends to it (in memory).
package com.umeng.fb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.fb.model.Conversation;

/**
 * Builds its layout in code on each onCreateView and looks the conversation up by the id in its
 * arguments; refresh() reloads the list from a copy of the replies, and does nothing before the
 * view exists.
 */
public class FeedbackFragment extends Fragment {
	private static final String KEY_CONVERSATION_ID = "conversation_id";

	private Conversation conversation;
	private ArrayAdapter<String> adapter;

	public static FeedbackFragment newInstance(String conversationId) {
		FeedbackFragment fragment = new FeedbackFragment();
		Bundle args = new Bundle();
		args.putString(KEY_CONVERSATION_ID, conversationId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		conversation = Conversation.get(getArguments().getString(KEY_CONVERSATION_ID));
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		ListView list = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout inputRow = new LinearLayout(getActivity());
		final EditText input = new EditText(getActivity());
		inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(getActivity());
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					conversation.addUserReply(text);
					input.setText("");
					refresh();
				}
			}
		});
		inputRow.addView(send);
		root.addView(inputRow);
		refresh();
		return root;
	}

	public void refresh() {
		if (adapter != null) {
			adapter.clear();
			for (String reply : conversation.getReplies()) {
				adapter.add(reply);
			}
		}
	}
}
