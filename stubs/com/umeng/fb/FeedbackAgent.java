// Stand-in for the Umeng feedback SDK's FeedbackAgent: one default conversation per app, kept in memory;
// there is no feedback server to sync with.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	private final Context context;
	private boolean audioFeedback;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public Conversation getDefaultConversation() {
		return Conversation.get(context.getPackageName() + ":default");
	}

	public void sync() {
		// no feedback server: the conversation holds only what was written here
	}

	public void openAudioFeedback() {
		audioFeedback = true;
	}
}
