// Stand-in for the account records of the app's backend (users, their balances, sign-ins, bills and calls),
// kept in memory by backend.BackendServer. Fields are public so tests can read and arrange state.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class User {
	public final int id;
	public final String userKey;
	public final String created; // yyyy-MM-dd
	public String phone = "";
	public String areaCode = "+86";
	public String nickname = "";
	public String portraitUrl = "";
	public byte[] portrait;
	public int portraitVersion;

	/** paid / card / exchanged minutes */
	public int callMinutes;
	/** gift minutes of the month, granted anew each month and valid to its end */
	public int monthPresent;
	/** month (yyyy-MM) the gift was last granted */
	public String presentMonth = "";
	/** minutes earned by invitations */
	public int invitationPresent;
	public int usedMinutes;
	public int gold;
	public double balance;

	/** 0 none, 1 VIP, 2 SVIP; active while vipExpire (yyyy-MM-dd) is today or later */
	public int vipMark;
	public String vipExpire = "";

	/** signed days, yyyy-MM-dd */
	public final TreeSet<String> signDays = new TreeSet<String>();
	/** streak up to the last signed day */
	public int signStreak;

	/** scratch card of the month (yyyy-MM) */
	public String scratchMonth = "";
	public boolean scratched;

	public final String clientId;
	public final String clientPsw;

	/** thirdpartyLogin entries in wire form (tp_platform, tp_userid, tp_nickname ...) */
	public final List<JSONObject> thirdparty = new ArrayList<JSONObject>();
	/** getUserBill entries in wire form, oldest first */
	public final List<JSONObject> bills = new ArrayList<JSONObject>();
	/** getUserGoldBills entries in wire form, oldest first */
	public final List<JSONObject> goldBills = new ArrayList<JSONObject>();
	/** queryInvitation info entries (phone, money, createtime) */
	public final List<JSONObject> invitations = new ArrayList<JSONObject>();
	/** payment orders created (never paid here) */
	public final List<JSONObject> orders = new ArrayList<JSONObject>();
	public final List<Call> calls = new ArrayList<Call>();
	/** recharge cards topped up: their minutes are frozen and handed back in monthly stages */
	public final List<Card> cards = new ArrayList<Card>();
	public final Set<String> watchedVideos = new HashSet<String>();

	User(int id, String userKey, String created, String clientId, String clientPsw) {
		this.id = id;
		this.userKey = userKey;
		this.created = created;
		this.clientId = clientId;
		this.clientPsw = clientPsw;
	}

	public int freeMinutes() {
		return callMinutes + monthPresent + invitationPresent;
	}

	/** A recharge card topped up: months stages from start (a month's first day), each credited when due. */
	public static class Card {
		public LocalDate start;
		public final int minutes;
		public final int months;
		public int stages; // stages credited

		Card(LocalDate start, int minutes, int months) {
			this.start = start;
			this.minutes = minutes;
			this.months = months;
		}

		/** minutes of stage i (from 0); the stages add up to the card's minutes */
		public int stage(int i) {
			return minutes * (i + 1) / months - minutes * i / months;
		}
	}

	/** One call placed through getUserInfoCall. */
	public static class Call {
		public final String callId;
		/** 2 call-back, 0 direct voice (as CancelTelReq.callType) */
		public final int callType;
		public final String called;
		public final long start; // ms
		public long end;         // ms, 0 while the call is open
		public int seconds;
		public int minutes;      // minutes charged
		public String feedback;  // saveFeedback content

		Call(String callId, int callType, String called, long start) {
			this.callId = callId;
			this.callType = callType;
			this.called = called;
			this.start = start;
		}

		public boolean isOpen() {
			return end == 0;
		}
	}
}
