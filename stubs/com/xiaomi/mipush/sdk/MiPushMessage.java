// Stand-in for the Xiaomi push SDK's MiPushMessage: a pushed message, handed to the app's
// PushMessageReceiver as a Serializable intent extra (see PushMessageReceiver).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String messageId;
	private String alias;
	private String content;
	private boolean notified;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isNotified() {
		return notified;
	}

	public void setNotified(boolean notified) {
		this.notified = notified;
	}

	@Override
	public String toString() {
		return "messageId={" + messageId + "},alias={" + alias + "},content={" + content + "},isNotified={" + notified + "}";
	}
}
