/*
 * Response model for placing a call: one nested Info with call id, client id and password,
 * message, sid and token, title and user data, both classes implementing Serializable.
 */
package cn.com.evrevia.httpitf;

import java.io.Serializable;

public class CallPhoneRsp extends BaseRsp implements Serializable {

	public Info info;

	public static class Info implements Serializable {
		public String callId;
		public String clientId;
		public String clientPsw;
		public String message;
		public String sid;
		public String sidToken;
		public String title;
		public String userData;

		@Override
		public String toString() {
			// clientPsw and sidToken are part of this text, so any log of it carries them too.
			return "Info [callId=" + callId + ", message=" + message + ", title=" + title + ", sid=" + sid + ", sidToken=" + sidToken
					+ ", clientId=" + clientId + ", clientPsw=" + clientPsw + ", userData=" + userData + "]";
		}

	}

	@Override
	public String toString() {
		return "CallPhoneRsp [info=" + info + "]";
	}
}
