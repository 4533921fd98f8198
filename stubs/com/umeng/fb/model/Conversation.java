// Stand-in for the Umeng feedback SDK's Conversation: a feedback thread kept in memory (no feedback server).
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance per id lives in a static map for the life of the process, and getReplies returns a
 * copy.
 */
public class Conversation {
	private static final Map<String, Conversation> conversations = new HashMap<String, Conversation>();

	private final String id;
	private final List<String> replies = new ArrayList<String>();

	private Conversation(String id) {
		this.id = id;
	}

	public static synchronized Conversation get(String id) {
		Conversation conversation = conversations.get(id);
		if (conversation == null) {
			conversation = new Conversation(id);
			conversations.put(id, conversation);
		}
		return conversation;
	}

	public String getId() {
		return id;
	}

	public synchronized void addUserReply(String text) {
		replies.add(text);
	}

	public synchronized List<String> getReplies() {
		return new ArrayList<String>(replies);
	}
}
